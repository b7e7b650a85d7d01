/*
 * Tests video downloads against a local JDK HttpServer. The live and local base URLs are pointed
 * at the server, and every request path is recorded. Files ending in rhyme.mp4 or song.mp4 are
 * served, and anything else gets a 404. The tests check the saved file, the dialog texts, what the
 * native game hears, the switch to the local server when the store package is installed, and that
 * nothing is fetched when storage is refused.
 */
package com.calleria.cocos2dx.jni;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.AISGeneral;
import org.cocos2dx.lib.GameTest;
import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VideoDownloadTest extends GameTest {
    private static final byte[] RHYME = "first video".getBytes();
    /**
     * Filled with seeded random bytes in the first test, so the comparison checks non-trivial
     * content.
     */
    private static final byte[] SONG = new byte[50000];

    private HttpServer server;
    private final List<String> requested = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // Matching is by suffix, so the same files are served under both the /live/ and
            // /local/ prefixes.
            byte[] body = path.endsWith("/rhyme.mp4") ? RHYME : path.endsWith("/song.mp4") ? SONG : null;
            // A length of -1 tells the server that no body follows; successful responses give the
            // exact body length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the response body ends the exchange, including on a 404.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Static fields, overwritten for each test so that every download goes to this server.
        AndroidJNI.LiveURL = address + "/live/";
        AndroidJNI.LocalURL = address + "/local/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private File download(String name) throws Exception {
        AndroidJNI.downloadVideoFromURL(name);
        // The end of a download is detected by its dialog closing, which is polled for up to ten
        // seconds.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return new File(activity.getFilesDir(), name);
    }

    @Test
    public void downloadedVideoIsSavedAndReported() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seed 7 makes the bytes the same on every run.
        new java.util.Random(7).nextBytes(SONG);

        assertArrayEquals(RHYME, Files.readAllBytes(download("rhyme.mp4").toPath()));
        assertArrayEquals(SONG, Files.readAllBytes(download("song.mp4").toPath()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Downloading ...", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // The last dialog shows the finished state, with progress at 100%.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_Progress)).getText().toString());
        assertEquals(asList("downloadVideoSuccess rhyme.mp4", "downloadVideoSuccess song.mp4"), gameHeard());
        // Without the store package installed, only the live prefix is requested.
        assertEquals(asList("/live/rhyme.mp4", "/live/song.mp4"), requested);
    }

    @Test
    public void downloadErrorPaths() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the server has no such video: the dialog closes and the game hears of the failure
        assertFalse(download("missing.mp4").exists());
        assertEquals(asList("videoFailCallback"), gameHeard());

        // with the in-house store app installed, the local server is asked
        PackageInfo store = new PackageInfo();
        store.packageName = AISGeneral.AIS_STORE_PACKAGE;
        // Installing a package with that name makes isAisStoreInstalled return true.
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertTrue(download("rhyme.mp4").exists());
        // The second download went to the local prefix.
        assertEquals(asList("/live/missing.mp4", "/local/rhyme.mp4"), requested);

        // storage refused: nothing is downloaded
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reset so that any dialog opened from here on would be seen.
        ShadowDialog.reset();
        AndroidJNI.downloadVideoFromURL("song.mp4");
        // Code 9 is WRITE_EXTERNAL_STORAGE; this denial answers the pending storage request.
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // No dialog opened and the request count is still two, so nothing was fetched.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, requested.size());
    }
}
