/*
 * Lazily created singleton that reads the permission rationale texts from string resources, so the
 * texts follow the device's language.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class AISMultiLanguage {
    private static AISMultiLanguage instance;
    private Context context;

    private AISMultiLanguage(Context context) {
        this.context = context;
    }

    public static AISMultiLanguage getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so no activity is held;
            // contexts passed on later calls are ignored.
            instance = new AISMultiLanguage(context.getApplicationContext());
        }
        return instance;
    }

    public String getStorageRationaleMessage() {
        return context.getString(R.string.storage_rationale_message);
    }

    public String getMicrophoneRationaleMessage() {
        return context.getString(R.string.microphone_rationale_message);
    }

    public String getPhoneRationaleMessage() {
        return context.getString(R.string.phone_rationale_message);
    }
}
