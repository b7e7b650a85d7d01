/*
 * Maps three integer codes to Android runtime permissions and routes each request's outcome back
 * to a listener. requestPermission answers at once when the permission is already held, or on any
 * device below API 23. Otherwise it parks the listener in a static map keyed by the code and asks
 * the system, first showing a rationale dialog when the platform says one is due. The activity
 * must forward its own onRequestPermissionsResult to the method of the same name here, which
 * removes the parked listener and calls it. verifyPermission answers parked requests whose
 * permission was granted in the meantime. Only one listener is held per code.
 */
package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class PermissionUtils {
    /**
     * Each code is also the requestCode passed to requestPermissions, so the system's answer comes
     * back under the same number; the tests send 5, 6 and 9 directly.
     */
    public static final int RECORD_AUDIO = 5;
    public static final int READ_PHONE_STATE = 6;
    public static final int WRITE_EXTERNAL_STORAGE = 9;

    /**
     * Static, so it is shared by every activity; an entry lives from the request until it is
     * answered, and a second request for the same code replaces the listener stored first.
     */
    private static final Map<Integer, OnRequestedPermissionListener> waitingRequests = new HashMap<>();

    public interface OnRequestedPermissionListener {
        void onPermissionResult(int responsePermission, boolean isPermissionGranted);
    }

    /**
     * Any code other than the three constants throws IllegalArgumentException, which on API 23 and
     * up is raised through isGranted before anything is stored.
     */
    private static String getPermission(int code) {
        switch (code) {
            case RECORD_AUDIO:
                return Manifest.permission.RECORD_AUDIO;
            case READ_PHONE_STATE:
                return Manifest.permission.READ_PHONE_STATE;
            case WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                throw new IllegalArgumentException("Unknown permission code " + code);
        }
    }

    private static boolean isGranted(Activity activity, int code) {
        // The short-circuit means that below API 23 every code counts as granted and getPermission
        // is never reached.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(getPermission(code)) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(final Activity activity, final int code, String rationaleMessage,
                                         OnRequestedPermissionListener listener) {
        // When the permission is already held, the listener is called synchronously and nothing is
        // parked.
        if (isGranted(activity, code)) {
            listener.onPermissionResult(code, true);
            return;
        }
        // Stored before asking, so that the result callback, which may come later, can find it.
        waitingRequests.put(code, listener);
        // When the platform wants a rationale shown, the system request is only sent once the user
        // presses OK in the dialog.
        if (activity.shouldShowRequestPermissionRationale(getPermission(code))) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.requestPermissions(new String[]{getPermission(code)}, code);
                        }
                    })
                    .show();
        } else {
            activity.requestPermissions(new String[]{getPermission(code)}, code);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int code, int[] grantResults) {
        // Removing the entry means each listener is called at most once; results for a code that
        // has no parked listener are ignored.
        OnRequestedPermissionListener listener = waitingRequests.remove(code);
        if (listener != null) {
            // An empty grantResults array counts as denied; only the first entry is read because
            // every request asks for a single permission.
            listener.onPermissionResult(code, grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void verifyPermission(Activity activity) {
        // The keys are copied into an array so that entries can be removed inside the loop without
        // a ConcurrentModificationException; requests that are still refused stay parked.
        for (Integer code : waitingRequests.keySet().toArray(new Integer[0])) {
            if (isGranted(activity, code)) {
                waitingRequests.remove(code).onPermissionResult(code, true);
            }
        }
    }
}
