/*
 * Checks which page each store setting opens. rateThisApp and openMoreApps pick a link from the
 * static Cocos2dxActivity.myStore, and openURL opens the URL it is given.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calleria.cocos2dx.jni.AndroidJNI;

import org.junit.After;
import org.junit.Test;

public class StoreLinksTest extends GameTest {
    /**
     * myStore is static, so it is set back to "2" after each test rather than leaking "3", "5" or
     * "1" into the next.
     */
    @After
    public void playStore() {
        Cocos2dxActivity.myStore = "2";
    }

    /**
     * Takes the next started intent. Null means nothing was opened, as for store "5" in
     * rateThisApp and "1" in openMoreApps.
     */
    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void rateThisAppOpensTheStorePage() {
        AndroidJNI.rateThisApp();
        assertEquals("https://play.google.com/store/apps/details?id=com.gameimax.cocos2dx", opened());

        Cocos2dxActivity.myStore = "3";
        AndroidJNI.rateThisApp();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.gameimax.cocos2dx", opened());

        Cocos2dxActivity.myStore = "5";
        AndroidJNI.rateThisApp();
        assertNull(opened());
    }

    @Test
    public void moreAppsOpensTheAccountsPage() {
        Cocos2dxActivity.openMoreApps();
        assertEquals(activity.getString(R.string.more_play_gameimax), opened());
        Cocos2dxActivity.myStore = "3";
        Cocos2dxActivity.openMoreApps();
        assertEquals(activity.getString(R.string.more_amazon_gameimax), opened());
        Cocos2dxActivity.myStore = "5";
        Cocos2dxActivity.openMoreApps();
        assertEquals(activity.getString(R.string.more_korean_gameimax), opened());
        Cocos2dxActivity.myStore = "1";
        Cocos2dxActivity.openMoreApps();
        assertNull(opened());

        Cocos2dxActivity.openURL("https://example.org/help");
        assertEquals("https://example.org/help", opened());
    }
}
