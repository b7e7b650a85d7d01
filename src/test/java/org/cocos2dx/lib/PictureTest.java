/*
 * Tests the picture features through AndroidJNI: taking or picking a picture, sharing or saving a
 * screenshot, copying a picture to the gallery, and printing. Each test plays the other app's part
 * itself. It writes the file a camera or gallery would leave, then calls onActivityResult with the
 * request code the activity started. ShadowLog.reset() empties what gameHeard() reports.
 */
package org.cocos2dx.lib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calleria.cocos2dx.jni.AndroidJNI;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class PictureTest extends GameTest {
    /**
     * Writes a blank PNG of the given size and returns the same file, so a caller can keep the
     * reference; sizes such as 64x48 show up again in the print log.
     */
    private static File writePicture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Waits for exactly one message and takes the file name after the "getImageCallback " prefix.
     * It then checks that this file is in the cache dir. Resetting the log afterwards lets the
     * next call wait for a count of one again, not two.
     */
    private void waitForPicture() throws Exception {
        waitUntil(() -> gameHeard().size() == 1);
        String fileName = gameHeard().get(0).substring("getImageCallback ".length());
        assertTrue(new File(activity.getCacheDir(), fileName).isFile());
        ShadowLog.reset();
    }

    @Test
    public void pickedPictureReachesTheGame() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AndroidJNI.getImage("camera");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(115, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result comes back with null data, so the picture is expected at
        // AndroidJNI.imageFilePath; the test writes a 40x30 image there as a camera would.
        writePicture(new File(AndroidJNI.imageFilePath), 40, 30);
        activity.onActivityResult(115, Activity.RESULT_OK, null);
        waitForPicture();

        AndroidJNI.getImage("gallery");
        assertEquals(110, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        final File picked = writePicture(new File(activity.getFilesDir(), "picked.png"), 20, 60);
        Uri uri = Uri.parse("content://gallery.test/images/7");
        // The gallery result carries only a content URI. This cursor answers the DATA column
        // (index 0; any other column gives -1) with the path of picked.png, so the activity can
        // turn the URI into a file.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String columnName) {
                return MediaStore.Images.Media.DATA.equals(columnName) ? 0 : -1;
            }

            @Override
            public String getString(int columnIndex) {
                return picked.getPath();
            }

            @Override
            public void close() {
            }
        });
        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().setData(uri));
        waitForPicture();
    }

    @Test
    public void screenshotIsSharedOrSaved() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is expected to write the screenshot here; the shared and saved copies below
        // are compared byte for byte with it.
        File screenshot = new File(activity.getFilesDir(), "temp.png");

        AndroidJNI.takeScreenshot();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Cocos2dxActivity.chooseoption, shadowOf(choice).getTitle().toString());
        assertArrayEquals(new CharSequence[]{"Share", "Save to gallery"}, shadowOf(choice).getItems());
        // Item 0 is Share. It starts a chooser with request code 1111, which wraps the ACTION_SEND
        // intent under EXTRA_STREAM's file path.
        shadowOf(choice).clickOnItem(0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1111, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(Files.readAllBytes(screenshot.toPath()), Files.readAllBytes(shared.toPath()));
        activity.onActivityResult(1111, Activity.RESULT_OK, null);
        assertEquals(asList("saveShareCallback"), gameHeard());

        AndroidJNI.takeScreenshot();
        // Item 1 saves into a folder named after the app under external storage, and exactly one
        // copy is expected there. gameHeard is not reset, so this callback adds to the first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File[] saved = new File(Environment.getExternalStorageDirectory(), AISGeneral.getAppName(activity)).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(screenshot.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals(asList("saveShareCallback", "saveShareCallback"), gameHeard());
    }

    @Test
    public void screenshotCancelledOrRefusedStillAnswersTheGame() {
        AndroidJNI.takeScreenshot();
        // Without the grant, takeScreenshot asks for the permission. A denial delivered under
        // request code 9 must still send saveShareCallback.
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(asList("saveShareCallback"), gameHeard());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidJNI.takeScreenshot();
        // Cancelling the choice must answer the game too. The cancel listener runs through the
        // main looper, hence the idle() before the check.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(asList("saveShareCallback", "saveShareCallback"), gameHeard());
    }

    @Test
    public void imageIsSavedToTheGallery() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File drawing = writePicture(new File(activity.getFilesDir(), "drawing.png"), 30, 30);

        // The name is relative to the files dir; the equal bytes below show the file is copied as
        // it is.
        AndroidJNI.SaveImageToGallery("drawing.png");

        File[] saved = new File(Environment.getExternalStorageDirectory(), AISGeneral.getAppName(activity)).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(drawing.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals(asList("saveShareCallback"), gameHeard());
    }

    @Test
    public void imageIsPrinted() throws Exception {
        assertTrue(AndroidJNI.isPrinterSupports());
        writePicture(new File(activity.getFilesDir(), "card.png"), 64, 48);
        writePicture(new File(activity.getFilesDir(), "poster.png"), 32, 80);

        AndroidJNI.printImage("card.png");
        // Each job is awaited by its log line, which keeps card before poster in the log.
        waitUntil(() -> ShadowLog.getLogsForTag("PrintHelper").size() == 1);
        AndroidJNI.printImage("poster.png");
        waitUntil(() -> ShadowLog.getLogsForTag("PrintHelper").size() == 2);

        // The bitmap keeps the file's size, and scale mode 1 is PrintHelper.SCALE_MODE_FIT.
        assertEquals("printBitmap Print Image 64x48 scaleMode 1", ShadowLog.getLogsForTag("PrintHelper").get(0).msg);
        assertEquals("printBitmap Print Image 32x80 scaleMode 1", ShadowLog.getLogsForTag("PrintHelper").get(1).msg);
    }
}
