/*
 * Unrelated static helpers with no shared state: a hashed device id, dialogs, ad error text, the
 * app label, a reachability check over HTTP, and a check for an installed store package.
 * showExitDialogWithMessage uses the static Cocos2dxActivityOld.me, so that field must hold a live
 * activity before it is called.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

public class AISGeneral {
    public static final String AIS_STORE_PACKAGE = "com.gameimax.aisstore";

    public static String getTestDeviceId(Context context) {
        // ANDROID_ID may come back null; String.valueOf then turns it into the text "null", so a
        // hash is still produced.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            // The 16 digest bytes are each masked to 0..255 and written as two hex digits (byte -1
            // becomes "ff"), giving 32 characters that are then upper-cased.
            for (byte b : digest.digest(String.valueOf(androidId).getBytes())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string rather than an exception.
            return "";
        }
    }

    public static void showExitDialogWithMessage(String message, String buttonText) {
        // The dialog cannot be cancelled, so the back key does not close it and the button, which
        // finishes the activity, is the only way out.
        new AlertDialog.Builder(Cocos2dxActivityOld.me)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Cocos2dxActivityOld.me.finish();
                    }
                })
                .show();
    }

    public static void showSimpleMessgeDialog(Context context, String title, String message, String buttonText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    public static String getErrorReason(int errorCode) {
        // Only the four AdRequest error codes have text; every other code gives an empty string.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isWebPageisAvailable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The result is true only for a 200 response; any other code, and any exception such
            // as a malformed URL or no network, gives false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAisStoreInstalled(Context context) {
        try {
            // The lookup itself is the test: NameNotFoundException means that package is absent.
            context.getPackageManager().getPackageInfo(AIS_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
