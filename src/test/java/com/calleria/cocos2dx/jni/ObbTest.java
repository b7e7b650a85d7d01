/*
 * Tests the expansion-file flow behind downloadIfNotDone: the OBB asset is copied to the external
 * obb folder, mounted through ShadowMountingStorageManager, and its levels folder is copied into
 * the cache folder, which is then reported to the callback. The setup grants storage access and
 * builds the mounted content in a temporary folder, so the copies can be compared byte for byte.
 * Part of the work runs on background threads, which is why the tests poll with waitUntil.
 */
package com.calleria.cocos2dx.jni;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.GameTest;
import org.cocos2dx.lib.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ObbTest extends GameTest {
    private final List<String> completed = new ArrayList<>();
    private File[] levelFiles;

    @Before
    public void mountableContent() throws Exception {
        // Granted up front so the flow does not stop to ask for storage access.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The mount list is static and outlives a test; clearing it keeps an earlier mount from
        // looking as if it were already mounted.
        ShadowMountingStorageManager.mountedObbs.clear();
        ShadowMountingStorageManager.mountedContent = Files.createTempDirectory("obb").toFile();
        File levels = new File(ShadowMountingStorageManager.mountedContent, "levels");
        levels.mkdir();
        // One text file and one binary file, so the copy is checked for both kinds of content.
        levelFiles = new File[]{new File(levels, "level1.json"), new File(levels, "level2.png")};
        Files.write(levelFiles[0].toPath(), "{\"level\":1}".getBytes());
        Files.write(levelFiles[1].toPath(), new byte[]{1, 2, 3, 4, 5});
    }

    private void unpack(int version) throws Exception {
        // Each completion adds the reported folder to completed; idling the main looper for a
        // second delivers the mount callbacks that the shadow posts.
        AndroidJNI.downloadIfNotDone(activity, Cocos2dxActivity.class, version, "2", dir -> completed.add(dir));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void gameDataIsCopiedMountedAndUnpacked() throws Exception {
        unpack(1);
        waitUntil(() -> !completed.isEmpty());

        // The expected path follows the platform's OBB naming: main.<version>.<package>.obb inside
        // Android/obb/<package>.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.gameimax.cocos2dx/main.1.com.gameimax.cocos2dx.obb");
        // The asset with the same name as the OBB file must be copied over unchanged.
        assertArrayEquals(activity.getAssets().open(obb.getName()).readAllBytes(), Files.readAllBytes(obb.toPath()));
        assertEquals(asList(obb.getPath()), ShadowMountingStorageManager.mountedObbs);
        assertEquals(asList(activity.getCacheDir().toString()), completed);
        for (File levelFile : levelFiles) {
            assertArrayEquals(Files.readAllBytes(levelFile.toPath()),
                    Files.readAllBytes(new File(activity.getCacheDir(), levelFile.getName()).toPath()));
        }
        // The progress dialog that is left showing carries the loading message.
        assertEquals("Loading ...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void obbRules() throws Exception {
        // a version with no OBB in the assets stops before any mount
        unpack(2);
        // Version 2 has no matching asset, so nothing reaches the storage manager.
        assertTrue(ShadowMountingStorageManager.mountedObbs.isEmpty());

        // the OBB is copied out of the assets once; one still mounted is mounted again and unpacked
        unpack(1);
        File obb = new File(ShadowMountingStorageManager.mountedObbs.get(0));
        // Overwriting the copied file shows whether a second run copies it again; the shadow now
        // reports it as already mounted, and the run is still expected to unpack and complete.
        Files.write(obb.toPath(), "already there".getBytes());
        unpack(1);
        assertEquals("already there", new String(Files.readAllBytes(obb.toPath())));
        waitUntil(() -> completed.size() == 2);

        // copyFiles copies the files alone
        File[] copied = {new File(activity.getCacheDir(), "level1.json"), new File(activity.getCacheDir(), "level2.png")};
        for (File file : copied) {
            file.delete();
        }
        // copyFiles puts each given file into the cache folder under its own name.
        AndroidJNI.copyFiles(levelFiles);
        for (int i = 0; i < copied.length; i++) {
            assertArrayEquals(Files.readAllBytes(levelFiles[i].toPath()), Files.readAllBytes(copied[i].toPath()));
        }
    }
}
