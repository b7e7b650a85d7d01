/*
 * Tests the full-screen ad rules. An ad-network interstitial is used when one is ready, otherwise
 * a house dialog ad (AISInterstitialDialog) opens. The tests cover the back-press listener, the
 * timer and tap-count gates, and the switches that suppress ads. What the native game hears is
 * read from the log through gameHeard.
 */
package org.cocos2dx.lib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.gameimax.dialog.AISInterstitialDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class FullScreenAdTest extends GameTest {
    private int listenerCalls;
    /**
     * Counts listener calls; the tests expect one when a house ad is closed and one when a rule
     * holds the ad back.
     */
    private final Cocos2dxActivityOld.FullAdBackPressedListener listener = () -> listenerCalls++;

    @After
    public void plainRule() {
        // The static switches outlive a test, so they are restored after each one.
        AISCommon.enableInterstitial = true;
        AISCommon.enableAisTesting = false;
        AISCommon.enableTimerInterstitialAd = false;
        AISCommon.enableCountOnClickInterstitialAd = false;
        Cocos2dxActivityOld.isFullAdOpened = false;
    }

    private static boolean houseAdShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A house ad counts as showing only if the latest dialog is of that class and is still
        // visible.
        return dialog instanceof AISInterstitialDialog && dialog.isShowing();
    }

    private static void tap(android.view.View view) {
        long now = SystemClock.uptimeMillis();
        // One press followed by a release at (1,1) makes a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void admobAdThenHouseAdAreShown() {
        Cocos2dxActivity.showInterstitialAd();
        idle();
        // In the test environment the interstitial closes at once, and the game hears
        // "interstialAdClosed" spelled as it stands.
        assertEquals(asList("interstialAdClosed"), gameHeard());

        // the AdMob ad is used up: the house ad shows, and its back press closes it
        assertTrue(Cocos2dxActivity.showFullAd(listener));
        assertTrue(houseAdShowing());
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(houseAdShowing());
        assertEquals(1, listenerCalls);
        // Opening the house ad scales the native view up, and closing it scales the view down.
        assertEquals(asList("interstialAdClosed", "ScaleMyView up", "ScaleMyView down"), gameHeard());

        // back on a house ad loads the next AdMob ad
        ShadowLog.reset();
        idle();
        Cocos2dxActivity.showFullAd(listener);
        idle();
        assertEquals(asList("interstialAdClosed"), gameHeard());
    }

    @Test
    public void returnToTheGameAfterAnAdLoadsTheNext() {
        Cocos2dxActivity.showFullAd(listener);
        idle();
        // Pausing and resuming stands in for leaving the game for an ad and coming back; the next
        // showFullAd then gets a fresh interstitial instead of the house ad.
        controller.pause().resume();
        idle();
        assertEquals(1, listenerCalls);
        Cocos2dxActivity.showFullAd(listener);
        idle();
        assertFalse(houseAdShowing());
        assertEquals(asList("interstialAdClosed", "ScaleMyView down", "interstialAdClosed"), gameHeard());
    }

    @Test
    public void timerAndClickCountRules() {
        AISCommon.enableTimerInterstitialAd = true;
        // With the timer rule on, a show right after loading is held back and only calls the
        // listener.
        Cocos2dxActivity.loadAdmobInterstitialAd();
        idle();
        Cocos2dxActivity.showFullAd(listener);
        assertEquals(1, listenerCalls);
        // Advancing the clock by the full 60000 ms interval lets the next show go through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AISCommon.INTERSTITIAL_INTERVAL_IN_MILLISECONDS));
        Cocos2dxActivity.showFullAd(listener);
        idle();
        assertEquals(asList("interstialAdClosed"), gameHeard());

        AISCommon.enableTimerInterstitialAd = false;
        AISCommon.enableCountOnClickInterstitialAd = true;
        // The tap counter is static, so it is zeroed before counting.
        Cocos2dxGLSurfaceView.clickCountBeforeAdShow = 0;
        Cocos2dxActivity.showFullAd(listener);
        assertEquals(2, listenerCalls);
        // Five taps reach INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS.
        for (int i = 0; i < AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS; i++) {
            tap(activity.findViewById(android.R.id.content).getRootView());
        }
        Cocos2dxActivity.showFullAd(listener);
        assertTrue(houseAdShowing());
        // Showing the ad resets the counter to 0, and the listener is not called because an ad did
        // show.
        assertEquals(0, Cocos2dxGLSurfaceView.clickCountBeforeAdShow);
        assertEquals(2, listenerCalls);
    }

    @Test
    public void noAdWhenSwitchedOffTestingOrBought() {
        // Each rule blocks on its own: interstitials switched off, testing switched on, or a
        // purchase stored by hideAd.
        AISCommon.enableInterstitial = false;
        assertFalse(Cocos2dxActivity.showFullAd(listener));
        AISCommon.enableInterstitial = true;
        AISCommon.enableAisTesting = true;
        assertFalse(Cocos2dxActivity.showFullAd(listener));
        AISCommon.enableAisTesting = false;
        AISActivity.hideAd();
        assertFalse(Cocos2dxActivity.showFullAd(listener));
        idle();
        // Nothing reaches the native game and no house ad opens.
        assertEquals(asList(), gameHeard());
        assertFalse(houseAdShowing());
    }
}
