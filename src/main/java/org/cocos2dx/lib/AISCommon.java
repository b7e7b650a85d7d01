/*
 * Global switches and intervals for interstitial ads, read and changed statically from anywhere
 * (the tests reset them after each run), plus a small Context wrapper that reports the screen
 * size.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.DisplayMetrics;

public class AISCommon {
    public static boolean enableInterstitial = true;
    public static boolean enableInApp = true;
    public static boolean enableAisTesting = false;
    public static boolean isDesignedForFamily = false;
    public static boolean enableTimerInterstitialAd = false;
    public static boolean enableCOPPA = false;
    public static boolean enableCountOnClickInterstitialAd = false;
    /**
     * One minute between timer-driven interstitials.
     */
    public static long INTERSTITIAL_INTERVAL_IN_MILLISECONDS = 60000;
    /**
     * Number of taps counted before a click-driven interstitial may show.
     */
    public static int INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS = 5;

    private Context context;

    public AISCommon(Context context) {
        this.context = context;
    }

    public int[] getScreenSizeInPixels() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Returns {width, height} of the current display, so the device's orientation decides
        // which of the two is larger.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
