/*
 * Static hooks: hideAd stores a purchased flag in the preferences named after the package, and the
 * two scale methods pass "up" or "down" to native code.
 */
package org.cocos2dx.lib;

import com.calleria.cocos2dx.jni.AndroidJNI;

public class AISActivity {
    public static void hideAd() {
        Cocos2dxActivityOld.me.getSharedPreferences(Cocos2dxActivityOld.me.getPackageName(), 0).edit()
                .putBoolean(Cocos2dxActivityOld.IS_AD_PURCHASED, true).apply();
    }

    public static void scaleUpView() {
        AndroidJNI.ScaleMyView("up");
    }

    public static void scaleDownView() {
        AndroidJNI.ScaleMyView("down");
    }
}
