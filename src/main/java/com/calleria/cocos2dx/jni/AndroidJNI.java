/*
 * Connects native game code to Android services through static methods: in-app purchase requests
 * and results, copying and mounting an OBB expansion file, downloading a video with a progress
 * dialog, taking or picking pictures, saving, sharing and printing images, opening store pages,
 * and recording audio. Most entry points switch to the UI thread with
 * Cocos2dxActivity.me.runOnUiThread, and many ask for a permission first; outcomes go back to the
 * game through the native methods. In the OBB path, downloadIfNotDone optionally copies the OBB
 * out of the assets and then calls mountprocess after one second. mountprocess mounts the file,
 * mEventListener reacts to the MOUNTED state by starting getCopyRes, and getCopyRes copies the
 * mounted content into the cache directory and then calls obbProcesstask. Static fields carry
 * state between these steps: obbContext, obbProcesstask, mSM, mObbFilePath, filename, mRecorder
 * and imageFilePath.
 */
package com.calleria.cocos2dx.jni;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ObbInfo;
import android.content.res.ObbScanner;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aispermission.PermissionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.AISCommon;
import org.cocos2dx.lib.AISGeneral;
import org.cocos2dx.lib.AISMultiLanguage;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.R;

/**
 * Has only static members and nested types, so every caller shares the same fields, including the
 * native callbacks and the statics that hold state between steps.
 */
public class AndroidJNI {
    /**
     * Request codes passed to startActivityForResult: PICK_PICTURE for the gallery chooser and
     * TAKE_PICTURE for the camera in getImage, SHARE_IMAGE_REQUEST for the share chooser in
     * SaveImageAndroidJNI.
     */
    public static final int PICK_PICTURE = 110;
    public static final int TAKE_PICTURE = 115;
    public static final int SHARE_IMAGE_REQUEST = 1111;
    private static final String TAG = "VK";
    /**
     * Base addresses for video downloads; DownloadFileFromURL appends the requested file name to
     * LocalURL when AISGeneral.isAisStoreInstalled returns true and to LiveURL otherwise.
     */
    static String LiveURL = "http://www.video-host.example/images/video/", LocalURL = "http://192.168.10.11:8989/images/VideoAndAudio/nurseryrhymesforkids/";
    /**
     * Set by the camera branch of getImage to the absolute path of Image.jpg on external storage
     * before the capture intent is launched.
     */
    public static String imageFilePath;
    /**
     * The one recorder shared by StartRecording and StopRecording; it is non-null only between a
     * successful prepare and the next stop.
     */
    protected static MediaRecorder mRecorder;
    /**
     * Set by AndroidPurchaseInApp from the prefixed product id, together with isConsumable, just
     * before purchaseProduct is called.
     */
    static String inAppId;
    static boolean isConsumable;
    /**
     * filename is written by DownloadFileFromURL.doInBackground and read in its onPostExecute;
     * because it is static, it holds the name of the most recently started download.
     */
    static String filename = null, passkey = "YOUR_PASSKEY";
    /**
     * Entries of the mounted OBB root, listed in the MOUNTED callback and handed to getCopyRes.
     */
    private static File[] mfiles;
    /**
     * mObbInfo is filled by ObbScanner in mountprocess and only logged; mObbFilePath is the path
     * chosen by mountprocess, which the listener reuses to find the mount point, to unmount and to
     * remount.
     */
    private static ObbInfo mObbInfo = null;
    private static String mObbFilePath = null;
    /**
     * Assigned in mountprocess; mEventListener calls methods on it, so mountprocess has to run
     * before any OBB state callback arrives.
     */
    private static StorageManager mSM = null;
    /**
     * Activity passed to downloadIfNotDone; mountprocess uses it for the package name, the assets
     * and the storage service, and getCopyRes posts progress updates through it.
     */
    static Activity obbContext;
    /**
     * When false, downloadIfNotDone first copies the OBB bundled in the assets to external storage
     * after storage permission is granted; when true it goes straight to mounting.
     */
    public static boolean USE_OBB = false;
    /**
     * Receives the result of every mountObb and unmountObb call made in this class and drives the
     * retry and copy steps.
     */
    static OnObbStateChangeListener mEventListener =  new OnObbStateChangeListener()
    {
        @Override
        public void onObbStateChange(String path, int state)
        {
            Log.d(TAG, "path=" + path + " ; state=" + state);
            // On ERROR_ALREADY_MOUNTED the file is force-unmounted with this same listener; the
            // UNMOUNTED branch below then mounts it again, so an already-mounted OBB goes through
            // an unmount and remount cycle before its contents are copied.
            if(state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED)
            {
                Log.e(TAG,"Already Mounted Error");
                mSM.unmountObb(mObbFilePath,true,mEventListener  );
            }
            // This check is separate from the one above, so one callback delivers only one state
            // and at most one of these branches acts on it.
            if(state == OnObbStateChangeListener.MOUNTED)
            {
                Log.e("AppActivity", " AppActivity mMountPath" + mSM.getMountedObbPath(mObbFilePath));
                // getMountedObbPath gives the directory where the OBB contents can be read while
                // the file stays mounted.
                File mountedObbContent = new File(mSM.getMountedObbPath(mObbFilePath));
                if(mountedObbContent.isDirectory())
                {
                    Log.e("OBB","OBB Copy Res");
                    // Only the top-level entries are passed on; getCopyRes descends one level into
                    // each subdirectory and skips plain files at the root.
                    mfiles = mountedObbContent.listFiles();
                    new AndroidJNI.getCopyRes().execute(mfiles);
                }
            }
            else if ( state == OnObbStateChangeListener.UNMOUNTED )
            {
                Log.e(TAG, "VK UNMOUNTED : " );
                // Remounts with a null key, the same way mountprocess mounts, which finishes the
                // cycle started by the already-mounted branch.
                mSM.mountObb(mObbFilePath, null, mEventListener);
            }
        }
    };

    /**
     * The id's prefix marks a consumable: "Yescoins100" gives isConsumable true and inAppId
     * "coins100", "Noremove.ads" gives false and "remove.ads", and an id with neither prefix is
     * sent unchanged as non-consumable. The prefix check is case-insensitive, and substring(0, 3)
     * runs first, so the id must be at least three characters long.
     */
    public static void AndroidPurchaseInApp(final String iabid) {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inAppId = iabid;
                isConsumable = false;
                Log.e("AndroidPurchaseInApp", "-->" + iabid);
                // The "Yes" test comes first; the "No" branch is tried only when the first three
                // characters are not "Yes".
                if (iabid.substring(0, 3).equalsIgnoreCase("Yes")) {
                    isConsumable = true;
                    inAppId = iabid.substring(3);
                } else if (iabid.substring(0, 2).equalsIgnoreCase("No")) {
                    isConsumable = false;
                    inAppId = iabid.substring(2);
                    Log.e("InApp Log", "Right Way " + inAppId);
                }
                Cocos2dxActivity.purchaseProduct(inAppId, isConsumable);
            }
        });
    }

    /**
     * Returns true on KitKat (API 19) or later; it only reports the version and does not check
     * whether a printer is present.
     */
    public static boolean isPrinterSupports()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    /**
     * purchaseResponse calls this with a "YES" or "NO" prefix added to the product id, and
     * purchaseMessage passes its message through unchanged.
     */
    private static native void InAppPurchased(String purchaseId);

    public static native void changeView();

    public static native void changeViewLevel();

    public static native void getMountFilePath(String path);

    /**
     * Called from DownloadFileFromURL.onPostExecute with the bare requested file name, not the
     * full save path.
     */
    public static native void downloadVideoSuccess(String path);

    /**
     * Called from DownloadFileFromURL.onCancelled(), which runs when the download task cancels
     * itself after a bad response or an exception.
     */
    public static native void videoFailCallback();

    public static native void getImageCallback(String path);

    public static native void ImageCaptured();

    public static native void CamaraCallback();

    /**
     * Tells the game that a save or share flow has ended; it is called after a gallery save
     * succeeds or fails, when a share copy fails, when the chooser dialog is cancelled and when
     * permission is denied.
     */
    public static native void saveShareCallback();

    public static native void interstialAdClosed();

    public static native void chartBoostClosed();

    public static native void chartBoostFailed();

    public static native void AdColonyVideoShown();

    public static native void getReward(Integer reward);

    public static native void isAdColonyAdAvailable();

    public static native void ScaleMyView(String scale);

    public static native String getSoundOnOff();

    public static native void setSoundOnOff(String state);

    /**
     * Forwards to Cocos2dxActivity.restorePurchase on the UI thread and returns at once.
     */
    public static void restorePurchase() {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("Restore", "Restore purchase");
                Cocos2dxActivity.restorePurchase();
            }
        });
    }

    /**
     * Asks for storage permission first; when it is granted, the download task starts with the
     * given name, and when it is denied nothing else happens and no native callback fires.
     */
    public static void downloadVideoFromURL(final String name) {
        PermissionUtils.requestPermission(Cocos2dxActivity.me, PermissionUtils.WRITE_EXTERNAL_STORAGE, AISMultiLanguage.getInstance(Cocos2dxActivity.me).getStorageRationaleMessage(), new PermissionUtils.OnRequestedPermissionListener() {
            @Override
            public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                switch (responsePermission) {
                    case PermissionUtils.WRITE_EXTERNAL_STORAGE:
                        if (isPermissionGranted) {
                            Log.e("Video URL", "-->" + name);
                            // The task is started from the UI thread because AsyncTask.execute
                            // must be called there, and onPreExecute builds its dialog on the
                            // calling thread.
                            Cocos2dxActivity.me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new DownloadFileFromURL().execute(name);
                                }
                            });
                        }
                        break;
                }
            }
        });

    }

    /**
     * Stores the activity and the completion callback in statics for mountprocess and getCopyRes,
     * then starts the mount one second later, with or without first copying the bundled OBB
     * depending on USE_OBB.
     */
    public static void downloadIfNotDone(final Activity activity, final Class<?> mClass, final int version,
                                         final String store, final obbProcess process)
    {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                obbContext = activity;
                obbProcesstask = process;
                Log.e(TAG, "VK store: " + store);
                if (!USE_OBB) {
                    PermissionUtils.requestPermission(Cocos2dxActivity.me, PermissionUtils.WRITE_EXTERNAL_STORAGE, AISMultiLanguage.getInstance(Cocos2dxActivity.me).getStorageRationaleMessage(), new PermissionUtils.OnRequestedPermissionListener() {
                        @Override
                        public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                            switch (responsePermission) {
                                case PermissionUtils.WRITE_EXTERNAL_STORAGE:
                                    if (isPermissionGranted) {
                                        try {
                                            // The name follows the main.<version>.<package>.obb
                                            // pattern; version 3 in package com.example.game gives
                                            // "main.3.com.example.game.obb".
                                            String obbFile = "main." + version + "." + obbContext.getPackageName() + ".obb";
                                            AssetManager assetManager = obbContext.getAssets();
                                            // If the assets hold no file with that name, open
                                            // throws an IOException; the catch below then returns
                                            // and no mount is scheduled.
                                            InputStream in = assetManager.open(obbFile);
                                            // Target is Android/obb/<package> on external storage,
                                            // the first place mountprocess looks.
                                            File fdir = new File(Environment.getExternalStorageDirectory(), "/Android/obb/" + obbContext.getPackageName());

                                            if (!fdir.exists())
                                                fdir.mkdirs();

                                            // The existing-file check makes later calls skip the
                                            // copy, so a file already on disk is kept even if the
                                            // bundled one differs.
                                            File fileName = new File(fdir, obbFile);
                                            // copy the bundled OBB out of the assets only once
                                            if (!fileName.exists()) {
                                                OutputStream out = new FileOutputStream(fileName);
                                                byte[] buffer = new byte[5 * 1024];
                                                int read;
                                                // Copies in 5 KB chunks until read returns -1 at the
                                                // end of the asset.
                                                while ((read = in.read(buffer)) > 0) {
                                                    out.write(buffer, 0, read);
                                                }
                                                out.close();
                                            }
                                            in.close();
                                        } catch (IOException e) {
                                            // Any failure while reading or writing ends here, and
                                            // the return skips the mount, so obbProcesstask is
                                            // never called for this attempt.
                                            Log.e(TAG, "VK : " + e.toString());
                                            e.printStackTrace();
                                            return;
                                        }
                                        // mountprocess runs 1000 ms later on the looper of the
                                        // thread that created this Handler.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mountprocess(version);
                                            }
                                        }, 1000);
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    // This Handler is created inside runOnUiThread, so it posts to the main looper
                    // and mountprocess runs there one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mountprocess(version);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Set by downloadIfNotDone and called by getCopyRes.onPostExecute with the cache directory
     * path; while it is null, getCopyRes neither reports completion nor closes its dialog.
     */
    public static obbProcess obbProcesstask;
    /**
     * Its single method receives the directory that now holds the copied OBB contents.
     */
    public interface obbProcess
    {
        public void obbProcessCompleted(String dir);
    }

    /*
        * Container for the OBB state kept across configuration changes.
        */
    class ObbState {

        /*
         * Our StorageManager
         */
        public StorageManager storageManager;

        /*
         * The status of the OBB
         */
        public CharSequence status;

        /*
         * The path of the obb file of interest
         */
        public CharSequence path;

        /**
         * Constructor
         *
         * @param _path The path of the obb file of interest
         * @param _status The status of the OBB
         * @param _storageManager Our StorageManager
         */
        ObbState(final StorageManager _storageManager, final CharSequence _status, final CharSequence _path) {
            this.storageManager = _storageManager;
            this.status = _status;
            this.path = _path;
        }
    }

    /**
     * Picks a StorageManager, finds the OBB path and asks the system to mount it without a key;
     * the outcome comes back later through mEventListener, which then copies the content.
     */
    static void mountprocess(int version)
    {
        // getLastNonConfigurationInstance returns whatever the activity kept across a
        // configuration change, so the cast works only if that object is an ObbState or null.
        final ObbState state = (ObbState) obbContext.getLastNonConfigurationInstance();
        if (null != state)
            mSM = state.storageManager;
        else
            mSM = (StorageManager) obbContext.getSystemService(obbContext.STORAGE_SERVICE);

        // First choice is Android/obb/<package>/main.<version>.<package>.obb on external storage.
        File filePath = new File(Environment.getExternalStorageDirectory() + "/Android/obb/"
                + obbContext.getPackageName() + File.separator + "main." + version + "." + obbContext.getPackageName() + ".obb");

        if(!filePath.exists())
        {
            // Falls back to the same file name under Android/data/<package> without checking it;
            // if that file is also missing, the check below only logs an error.
            filePath = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                    + obbContext.getPackageName() + File.separator + "main." + version + "." + obbContext.getPackageName() + ".obb");
        }

        // Stored so mEventListener can use the same path for getMountedObbPath, unmountObb and
        // mountObb.
        mObbFilePath = filePath.getPath();

        // Ensure the path represents a file
        File tmpObbFile = new File(mObbFilePath);
        // Only an existing regular file is scanned and mounted; a missing path or a directory gets
        // a log line and no mount.
        if (tmpObbFile.exists() && tmpObbFile.isFile()) {
            try {
                // The scanned info is only logged, and a scan failure still lets the mount attempt
                // below go ahead.
                mObbInfo = ObbScanner.getObbInfo(mObbFilePath);
                if (null != mObbInfo) {
                    Log.d(TAG, "AppActivity mObbInfo.filename " + mObbInfo.filename);
                    Log.d(TAG, "AppActivity mObbInfo.packageName " + mObbInfo.packageName);
                }

            } catch (final IllegalArgumentException e) {
                Log.d(TAG, "The OBB file could not be found");
            } catch (final IOException e) {
                e.printStackTrace();
                Log.d(TAG, "The OBB file could not be read");
            }

            // Mount the OBB without a key.
            try {
                Log.d(TAG, "File Path :" + mObbFilePath);
                // mountObb returns whether the request was queued; the mount result arrives
                // asynchronously in mEventListener, and the null key means the file is mounted
                // without a password.
                final boolean attempting_mount = mSM.mountObb(mObbFilePath, null, mEventListener);

                if (attempting_mount)
                {
                    Log.d(TAG, "AppActivity attempting_mount");
                }
                else
                    Log.d(TAG, "AppActivity failed_to_start_mount");
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
                Log.d(TAG, "AppActivity obb_already_mountedunted");
            }
        }
        else
        {
            if(!tmpObbFile.exists()) {
                Log.e(TAG, "The specified path is not existent!!!");
            }
            else if(tmpObbFile.isDirectory()){
                Log.e(TAG, "The specified path is a Folder!!!");
            }
        }
        // Asks the runtime for a garbage collection after every path through the method, including
        // the ones that did not mount.
        System.gc();
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground writes the file into the app's files
     * directory and publishes percentages as strings, onProgressUpdate moves the bar, and either
     * onPostExecute or the cancel callbacks close the dialog and notify the game.
     */
    public static class DownloadFileFromURL extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;
        TextView tv_progress;
        TextView tv_message;
        SeekBar seekbar;
        String saveLocation;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(Cocos2dxActivity.me);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setContentView(R.layout.dialog_progress);
            WindowManager.LayoutParams params = pDialog.getWindow().getAttributes();
            int[] size = new AISCommon(Cocos2dxActivity.me).getScreenSizeInPixels();
            // The dialog is five sixths of the screen width: on a 1200-pixel-wide screen, 1200 -
            // 1200/6 = 1000 pixels.
            params.width = size[0] - (size[0] / 6);
            pDialog.getWindow().setAttributes(params);
            pDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            seekbar = (SeekBar)pDialog.findViewById( R.id.seekBar );
            seekbar.setMax(100);
            // The bar is disabled so the user cannot drag it; it only shows progress.
            seekbar.setEnabled(false);
            tv_progress = (TextView)pDialog.findViewById( R.id.tv_Progress );
            tv_message = (TextView)pDialog.findViewById( R.id.tv_message );
            tv_message.setText("Downloading ...");
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            // Only the first argument is used, and it is stored in the static filename for
            // onPostExecute.
            filename = f_url[0];
            Log.e("File name", filename);
            File fdir = new File(Cocos2dxActivity.me.getFilesDir(), "");
            fdir.mkdirs();
            // The file goes straight into getFilesDir(), the directory that printImage, deleteFile
            // and ClearCache also work on.
            saveLocation = fdir.getAbsolutePath() + File.separator + filename;
            Log.e("SAVE LOCATION", "PATH : " + saveLocation);
            String DownloadURL = "";
            // LocalURL is used when AISGeneral.isAisStoreInstalled returns true and LiveURL
            // otherwise; the requested name is appended to either one.
            if(AISGeneral.isAisStoreInstalled(Cocos2dxActivity.me))
            {
                DownloadURL = LocalURL;
            }
            else
            {
                DownloadURL = LiveURL;
            }
            try
            {
                URL url = new URL(DownloadURL + filename);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length, and then no
                // progress is published, so the bar stays at zero until the end.
                int lenghtOfFile = connection.getContentLength();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // download the file
                    input = connection.getInputStream();
                    output = new FileOutputStream( saveLocation );

                    byte data[] = new byte[10240];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        if (lenghtOfFile > 0)
                            publishProgress("" + (int) (total * 100 / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                } else {
                    Log.e("HttpURLConnection", "HttpURLConnection Not OK : " + connection.getResponseCode());
                    // Cancelling makes the framework call the cancel callbacks instead of
                    // onPostExecute, so the game receives videoFailCallback.
                    cancel(true);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                cancel(true);
            }
            finally
            {
                // Output is closed before input; a failure while closing also cancels the task.
                try
                {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    cancel(true);
                }

                if (connection != null)
                    connection.disconnect();
            }
            // The result is always null; onPostExecute ignores it and reports the static filename.
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress)
        {
            tv_progress.setText(progress[0] + "%");
            // The string published in doInBackground is parsed back into the 0-100 bar value.
            seekbar.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("CANCELED", "CANCELED");
            if (pDialog.isShowing())
                pDialog.dismiss();
            videoFailCallback();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            if (pDialog.isShowing())
                pDialog.dismiss();
            Log.e("CANCELED", "CANCELED");
        }

        @Override
        protected void onPostExecute(final String file_url) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The game receives the requested name, not saveLocation.
            downloadVideoSuccess(filename);
        }
    }

    /**
     * For each subdirectory of the mounted OBB root, copies its files into the cache directory as
     * one flat level, shows the percentage in a dialog, and at the end calls obbProcesstask with
     * the cache path.
     */
    public static class getCopyRes extends AsyncTask<File[], String, Void>
    {
        ProgressDialog pDialog;
        TextView tv_progress;
        TextView tv_message;
        SeekBar seekbar;
        /**
         * Number of files copied so far in the current subdirectory; it sets the published
         * percentage and is reset for each subdirectory.
         */
        int i=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Cocos2dxActivity.me);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setContentView(R.layout.dialog_progress_percent);

            WindowManager.LayoutParams params = pDialog.getWindow().getAttributes();
            // On a 1200 x 800 screen the dialog is 1000 pixels wide (1200 - 200) and 600 pixels
            // high (800 - 200).
            int width = new AISCommon(Cocos2dxActivity.me).getScreenSizeInPixels()[0];
            int height = new AISCommon(Cocos2dxActivity.me).getScreenSizeInPixels()[1];
            params.width = width - (width / 6);
            params.height = height - (height / 4);
            // Clearing FLAG_DIM_BEHIND leaves the game view undimmed behind the dialog.
            pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            pDialog.getWindow().setAttributes(params);
            pDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            seekbar = (SeekBar)pDialog.findViewById( R.id.seekBar );
            seekbar.setMax(100);
            seekbar.setEnabled(false);
            tv_progress = (TextView)pDialog.findViewById( R.id.tv_Progress );
            tv_message = (TextView)pDialog.findViewById( R.id.tv_message );
            tv_message.setText("Loading ...");
        }

        @Override
        protected Void doInBackground(File[]... params) {
            // params[0] is the array passed to execute, the top-level entries of the mount point.
            for(File f : params[0])
            {
                if(f.isDirectory())
                {
                    Log.e("OBB","OBB Copy Res1");
                    // This local array hides the static mfiles; it must be non-empty, since its
                    // first element is read below.
                    File[] mfiles = f.listFiles();
                    Log.e(TAG,"Files count: " + mfiles.length);
                    Log.e(TAG,"File : " + Cocos2dxActivity.me.getCacheDir());

                    // The first file's presence in the cache counts as proof that the whole
                    // subdirectory was already copied, so a later run skips every copy once that
                    // one file exists.
                    File fileName = new File(Cocos2dxActivity.me.getCacheDir(), mfiles[0].getName());
                    if(!fileName.exists())
                    {
                        i = 0;
                        for(File file : mfiles)
                        {
                            try {

                                Log.e(TAG, "File : " + file.getPath());

                                copy(file, new File(Cocos2dxActivity.me.getCacheDir(), file.getName()));
                                // The counter goes up only after a successful copy; with 8 files,
                                // after the third it publishes 3*100/8 = 37 through integer
                                // division, and a file whose copy throws is skipped without being
                                // counted.
                                i++;
                                publishProgress("" + ((i*100)/mfiles.length));
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        // files already cached: just run the progress bar through
                        for (int j=0; j<100; j++)
                        {
                            final int finalJ = j;
                            // With nothing to copy, a pass from 0 to 99 percent is posted to the
                            // UI thread through obbContext; the posts run in order but with no
                            // delay between them.
                            obbContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_progress.setText(String.valueOf(finalJ) + "%");
                                    seekbar.setProgress(finalJ);
                                }
                            });
                        }
                    }
                }
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            super.onProgressUpdate(progress);
            tv_progress.setText(progress[0] + "%");
            seekbar.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // The callback gets the cache directory path, and the dialog is cancelled 800 ms
            // afterwards; while obbProcesstask is null, the dialog stays open.
            if(obbProcesstask != null)
            {
                obbProcesstask.obbProcessCompleted(Cocos2dxActivity.me.getCacheDir().toString());

                // onPostExecute runs on the UI thread, so this Handler posts to the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.cancel();
                    }
                }, 800);
            }
        }
    }

    /**
     * Does the same copy as getCopyRes, but synchronously on the calling thread and with no
     * progress: if the first entry's name is missing from the cache directory, every entry is
     * copied there. The array must have at least one element.
     */
    public static void copyFiles(File[] mfiles) {
        Log.e(TAG,"Files count: " + mfiles.length);
        Log.e(TAG,"File : " + Cocos2dxActivity.me.getCacheDir());

        File fileName = new File(Cocos2dxActivity.me.getCacheDir(), mfiles[0].getName());
        if(!fileName.exists())
        {
            for(File file : mfiles)
            {
                try {

                    Log.e(TAG, "File : " + file.getPath());

                    copy(file, new File(Cocos2dxActivity.me.getCacheDir(), file.getName()));
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void printImage(final String fileName)
    {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().loadImage("file://" + new File(Cocos2dxActivity.me.getFilesDir(), fileName).getAbsolutePath(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.e("Print", "onLoadingFailed");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        // The bitmap is scaled to fit the page with SCALE_MODE_FIT, and "Print
                        // Image" is the job name; a load failure is only logged, with no native
                        // callback.
                        PrintHelper photoPrinter = new PrintHelper(Cocos2dxActivity.me);
                        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        photoPrinter.printBitmap("Print Image", loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        });
    }

    /**
     * option is compared case-insensitively with "camera" and "gallery"; any other value does
     * nothing once permission is granted, and a denial also ends the flow without a callback.
     */
    public static void getImage(final String option)
    {
        Log.e("getImage", option);
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtils.requestPermission(Cocos2dxActivity.me, PermissionUtils.WRITE_EXTERNAL_STORAGE, AISMultiLanguage.getInstance(Cocos2dxActivity.me).getStorageRationaleMessage(), new PermissionUtils.OnRequestedPermissionListener() {
                    @Override
                    public void onPermissionResult(int aisPermission, boolean isPermissionGranted) {
                        switch (aisPermission)
                        {
                            case PermissionUtils.WRITE_EXTERNAL_STORAGE:
                                if(isPermissionGranted)
                                {
                                    if (option.equalsIgnoreCase("camera"))
                                    {
                                        try {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The photo always goes to Image.jpg at the external
                                            // storage root; an older copy is deleted first so the
                                            // camera writes a new file, and the path is kept in
                                            // imageFilePath for the TAKE_PICTURE result.
                                            File photo = new File(Environment.getExternalStorageDirectory(),"Image.jpg");
                                            // delete temp file if exists
                                            if (photo != null && photo.exists())
                                            {
                                                photo.delete();
                                            }
                                            imageFilePath = photo.getAbsolutePath(); // getting file path
                                            // EXTRA_OUTPUT gives the camera a file URI to write
                                            // the full image to; any exception on the way is only
                                            // printed.
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photo));
                                            Cocos2dxActivity.me.startActivityForResult(intent, TAKE_PICTURE);
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if(option.equalsIgnoreCase("gallery"))
                                    {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        try
                                        {
                                            intent.putExtra("return-data", true);
                                            Cocos2dxActivity.me.startActivityForResult(Intent.createChooser(intent,
                                                    "Complete action using"), PICK_PICTURE);
                                        }
                                        catch (ActivityNotFoundException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                        }
                    }
                });
            }
        });
    }
    public static void takeScreenshot()
    {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The renderer hands the captured frame to the listener; a null bitmap shows a
                // toast and nothing is saved.
                Cocos2dxActivity.renderer.takeScreenshot(new Cocos2dxRenderer.ScreenshotListener()
                {
                    @Override
                    public void onScreenshotTaken(Bitmap bitmap)
                    {
                        if(bitmap != null)
                        {
                            try {
                                // The frame is written as temp.png in the files directory, the
                                // same place SaveImageAndroidJNI reads its file name from, and any
                                // older temp.png is deleted first.
                                File newFile = new File(Cocos2dxActivity.me.getFilesDir(), "temp.png");
                                // delete temp file if exists
                                if (newFile.exists())
                                {
                                    newFile.delete();
                                }
                                FileOutputStream out = new FileOutputStream(newFile);
                                // PNG is lossless, so the quality value of 100 has no effect on
                                // the output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                                // Passes the bare file name; SaveImageAndroidJNI resolves it
                                // against getFilesDir().
                                SaveImageAndroidJNI("temp.png");
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else
                            Toast.makeText(Cocos2dxActivity.me, "Screenshot not taken", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    public static void rateThisApp()
    {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String linkToOpen = null;
                // myStore "3" uses the rate_app_amazon string and "2" uses rate_app_play, each
                // followed by the package name; any other value leaves linkToOpen null and nothing
                // opens.
                if(Cocos2dxActivity.myStore.equals("3"))
                {
                    linkToOpen = Cocos2dxActivity.me.getString(R.string.rate_app_amazon) + Cocos2dxActivity.me.getPackageName();
                }
                else if(Cocos2dxActivity.myStore.equals("2"))
                {
                    linkToOpen = Cocos2dxActivity.me.getString(R.string.rate_app_play) + Cocos2dxActivity.me.getPackageName();
                }
                if(linkToOpen != null)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(linkToOpen));
                    Cocos2dxActivity.me.startActivity(i);
                }
            }
        });
    }

    /**
     * After storage permission, offers a two-item dialog to share or save the image in the files
     * directory; every ending calls saveShareCallback except a share that reaches the chooser,
     * which reports through SHARE_IMAGE_REQUEST instead.
     */
    public static void SaveImageAndroidJNI(final String fName)
    {
        Log.e("SaveImageAndroidJNI", "SaveImageAndroidJNI");
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                PermissionUtils.requestPermission(Cocos2dxActivity.me, PermissionUtils.WRITE_EXTERNAL_STORAGE, AISMultiLanguage.getInstance(Cocos2dxActivity.me).getStorageRationaleMessage(), new PermissionUtils.OnRequestedPermissionListener() {
                    @Override
                    public void onPermissionResult(int aisPermission, boolean isPermissionGranted)
                    {
                        switch (aisPermission)
                        {
                            case PermissionUtils.WRITE_EXTERNAL_STORAGE:
                                if(isPermissionGranted)
                                {
                                    // The order of this array matters: index 0 takes the share
                                    // branch and index 1 the save branch in the click handler
                                    // below.
                                    final CharSequence[] options = {Cocos2dxActivity.share, Cocos2dxActivity.savetogallery};
                                    // let the user choose between sharing and saving the image
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.me);
                                    builder.setTitle(Cocos2dxActivity.chooseoption);
                                    builder.setItems(options, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            if (which == 0)
                                            {
                                                // for sharing image to any app
                                                File privateFile = new File(Cocos2dxActivity.me.getFilesDir().getAbsolutePath(), fName);

                                                // The shared copy always goes to Image.png at the
                                                // external storage root, replacing any earlier one,
                                                // because the private files directory cannot be read
                                                // by the receiving app.
                                                File sharingFile = new File(Environment.getExternalStorageDirectory(),"Image.png");
                                                // delete temp file if exists
                                                if (sharingFile != null && sharingFile.exists())
                                                {
                                                    sharingFile.delete();
                                                }

                                                // If the copy fails, the game is told at once and no
                                                // share intent is sent.
                                                try {
                                                    copy(privateFile, sharingFile);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    saveShareCallback();
                                                    return;
                                                }
                                                Intent share = new Intent();
                                                share.setAction(Intent.ACTION_SEND);
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharingFile));
                                                share.setType("image/*");
                                                // saveShareCallback is not called after a successful
                                                // share here; the chooser result comes back under
                                                // SHARE_IMAGE_REQUEST.
                                                Cocos2dxActivity.me.startActivityForResult(Intent.createChooser(share, Cocos2dxActivity.share), SHARE_IMAGE_REQUEST);

                                            }
                                            else if (which == 1)
                                            {
                                                // save a copy of the image to the gallery
                                                Log.e("Save", "Save");
                                                String AppName = AISGeneral.getAppName(Cocos2dxActivity.me);
                                                File privateFile = new File(Cocos2dxActivity.me.getFilesDir().getAbsolutePath(), fName);
                                                File sharingFile = new File(Environment.getExternalStorageDirectory(),  AppName);
                                                sharingFile.mkdirs();
                                                // The saved file goes under a folder named after the
                                                // app, with a time stamp in the name; an app named
                                                // "Painter" at 123456789 ms gives
                                                // Painter/Painter_123456789.png.
                                                sharingFile = new File(sharingFile, AppName + "_" + Calendar.getInstance().getTimeInMillis() + ".png");
                                                try {
                                                    copy(privateFile, sharingFile);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    saveShareCallback();
                                                    return;
                                                }
                                                // The game is told the save is done before the media
                                                // scan finishes; the scan only makes the file show
                                                // up in the gallery and then shows a toast.
                                                saveShareCallback();
                                                MediaScannerConnection.scanFile(Cocos2dxActivity.me, new String[] { sharingFile.getPath() }, new String[] { "image/*" },
                                                        new MediaScannerConnection.OnScanCompletedListener() {
                                                            @Override
                                                            public void onScanCompleted(String path, Uri uri) {
                                                                // runOnUiThread shows the toast from the main
                                                                // thread, whatever thread the scan callback arrives
                                                                // on.
                                                                Cocos2dxActivity.me.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(Cocos2dxActivity.me, Cocos2dxActivity.imagesavedsuccessfully, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        }
                                    });
                                    // Dismissing the dialog without a choice also ends the flow
                                    // with saveShareCallback.
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            AndroidJNI.saveShareCallback();
                                        }
                                    });
                                    builder.show();
                                }
                                else
                                {
                                    AndroidJNI.saveShareCallback();
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Does the same as the save option of SaveImageAndroidJNI without asking first: copies the
     * private file into a time-stamped PNG in the app's external folder, tells the game, then
     * scans it into the media store.
     */
    public static void SaveImageToGallery(final String fileName)
    {
        Log.e("Save", "Save");
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtils.requestPermission(Cocos2dxActivity.me, PermissionUtils.WRITE_EXTERNAL_STORAGE, AISMultiLanguage.getInstance(Cocos2dxActivity.me).getStorageRationaleMessage(), new PermissionUtils.OnRequestedPermissionListener() {
                    @Override
                    public void onPermissionResult(int aisPermission, boolean isPermissionGranted)
                    {
                        switch (aisPermission)
                        {
                            case PermissionUtils.WRITE_EXTERNAL_STORAGE:
                                if(isPermissionGranted)
                                {
                                    String AppName = AISGeneral.getAppName(Cocos2dxActivity.me);
                                    File privateFile = new File(Cocos2dxActivity.me.getFilesDir().getAbsolutePath(), fileName);
                                    File sharingFile = new File(Environment.getExternalStorageDirectory(), AppName);
                                    sharingFile.mkdirs();
                                    sharingFile = new File(sharingFile, AppName + "_" + Calendar.getInstance().getTimeInMillis() + ".png");
                                    try {
                                        copy(privateFile, sharingFile);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        saveShareCallback();
                                        // break leaves the switch after a failed copy, so the scan
                                        // and the toast are skipped; the callback has already been
                                        // sent.
                                        break;
                                    }
                                    saveShareCallback();
                                    MediaScannerConnection.scanFile(Cocos2dxActivity.me, new String[] { sharingFile.getPath() }, new String[] { "image/*" },
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Cocos2dxActivity.me.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(Cocos2dxActivity.me, Cocos2dxActivity.imagesavedsuccessfully, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                }
                                else
                                {
                                    // A denied permission ends the flow with the same callback, so
                                    // the game is never left waiting.
                                    saveShareCallback();
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the bitmap as PNG to the given path and returns true only after the stream closes
     * without an IOException; if the file cannot be opened, it returns false.
     */
    public static boolean saveBitmapToPath(Bitmap loadedImage, String path)
    {
        boolean result = false;
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(new File(path));
            loadedImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * Opens the Play Store details page for the given package id through ACTION_VIEW; the user's
     * choice of handler decides what opens.
     */
    private static void RedirectToStore(String bid) throws IOException
    {
        Log.e("Google redirect", "google");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + bid));
        Cocos2dxActivity.me.startActivity(i);
    }

    /**
     * app_id holds package ids separated by ':'; each one gives a "1" or "0" depending on whether
     * its store page loads, and the flags are joined the same way, so "a.b:c.d:e.f" with only the
     * second missing gives "1:0:1". An empty string splits into one empty id and gives a single
     * flag.
     */
    private static String availableOnGooglePlay(String app_id) throws IOException
    {
        String appURL = "";
        // myStore "3" checks the Amazon store page; any other value checks the Google Play page.
        if(Cocos2dxActivity.myStore.equals("3"))
        {
            appURL = "http://www.amazon.com/gp/mas/dl/android?p=";
        }
        else
        {
            appURL = "https://play.google.com/store/apps/details?id=";
        }
        // one "1"/"0" flag per ':'-separated package id
        String[] pack_ids = app_id.split(":");
        String result = "";
        for(int i = 0; i < pack_ids.length; i++)
        {
            Log.e("Google call", appURL + pack_ids[i]);
            // Each id costs one web request made on the calling thread, so a list of n ids makes n
            // requests in turn.
            boolean isAvailable = AISGeneral.isWebPageisAvailable(appURL + pack_ids[i]);
            if(i != 0)
                result = result + ":";
            if(isAvailable)
                result = result + "1";
            else
                result = result + "0";
        }
        Log.e("Google call", result);
        return result;
    }

    /**
     * Overwrites dst with the bytes of src using a 1 KB buffer; the input is closed even if dst
     * cannot be opened, and exceptions reach the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the file, which ends the loop; it returns 0 only for
            // an empty buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Deletes everything inside dirName depth first, so each subdirectory is empty before its own
     * delete, and leaves dirName itself in place. dirName must be an existing directory, since
     * list() returns null otherwise.
     */
    public static void deleteFolder(String dirName) {
        File dir = new File(dirName);

        String[] children = dir.list();
        for (String child : children) {
            File f = new File(dir.getPath(), child);
            if(f.isDirectory())
                deleteFolder(f.getPath());
            f.delete();

        }
    }
    /**
     * filename is resolved against getFilesDir(); a missing file is ignored.
     */
    public static void deleteFile(String filename)
    {
        File privateFile = new File(Cocos2dxActivity.me.getFilesDir(),  filename);
        if(privateFile.exists())
        {
            privateFile.delete();
        }
    }

    /**
     * Empties getFilesDir(), not the cache directory, so downloaded videos, temp.png and
     * recordings kept there are removed, while the copied OBB contents in getCacheDir() stay.
     */
    public static void ClearCache()
    {
        deleteFolder(Cocos2dxActivity.me.getFilesDir().toString());
    }
    /**
     * Adds an uppercase "YES" or "NO" to the id for the game; ("com.x.ads", false) sends
     * "NOcom.x.ads".
     */
    public static void purchaseResponse(String purchasedId, boolean isConsumable)
    {
        if(isConsumable)
        {
            InAppPurchased("YES" + purchasedId);
        }
        else
            InAppPurchased("NO" + purchasedId);
        // An id containing ".all", ".ads" or ".version" anywhere hides the ads, whether or not it
        // is consumable.
        if(purchasedId.contains(".all") || purchasedId.contains(".ads") || purchasedId.contains(".version"))
        {
            AISActivity.hideAd();
        }
    }

    /**
     * Passes a status message to the game through the same native method, with no prefix.
     */
    public static void purchaseMessage(String message)
    {
        Log.e("InAppPurchaseMessage", "-->" + message);
        InAppPurchased(message);
    }

    /**
     * Asks for microphone permission and then records AMR-NB audio in a 3GP container into the
     * named file in getFilesDir(); on a denial nothing records.
     */
    public static void StartRecording(final String filename)
    {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                PermissionUtils.requestPermission(Cocos2dxActivity.me, PermissionUtils.RECORD_AUDIO, AISMultiLanguage.getInstance(Cocos2dxActivity.me).getMicrophoneRationaleMessage(), new PermissionUtils.OnRequestedPermissionListener() {
                    @Override
                    public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                        switch (responsePermission) {
                            case PermissionUtils.RECORD_AUDIO:
                                if (isPermissionGranted)
                                {
                                    mRecorder = new MediaRecorder();
                                    // MediaRecorder needs this order: source before output format,
                                    // then output file and encoder, then prepare, then start;
                                    // changing it puts the recorder into an illegal state.
                                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                                    mRecorder.setOutputFile(new File(Cocos2dxActivity.me.getFilesDir(), filename).getAbsolutePath());
                                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                                    try
                                    {
                                        mRecorder.prepare();
                                        Log.e("Start REcording With", "Success");
                                    }
                                    catch (IOException e)
                                    {
                                        // When prepare fails, the recorder is released and cleared
                                        // so StopRecording finds null and does nothing.
                                        Log.e("Start REcording With", "prepare() failed");
                                        mRecorder.release();
                                        mRecorder = null;
                                        return;
                                    }

                                    mRecorder.start();
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops and releases the recorder on the UI thread, where StartRecording created it, and
     * clears the field; when nothing is recording it does nothing.
     */
    public static void StopRecording()
    {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecorder != null)
                {
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                }
            }
        });
    }
}
