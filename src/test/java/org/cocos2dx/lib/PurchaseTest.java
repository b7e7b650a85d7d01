/*
 * Checks how purchase outcomes reach the game through AndroidJNI. A "No" prefix keeps a product
 * owned and "Yes" consumes it, while billing sees only the id after the prefix. Billing's paid and
 * owned sets are static, so each test uses its own product ids, and products bought earlier in the
 * run stay owned.
 */
package org.cocos2dx.lib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.calleria.cocos2dx.jni.AndroidJNI;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PurchaseTest extends GameTest {
    @Test
    public void buyingAProductReachesTheGame() {
        // markPaid takes the bare id. The game is told the prefixed id with the prefix
        // upper-cased, then purchaseSucceed.
        BillingProcessor.markPaid("com.game.world2");

        AndroidJNI.AndroidPurchaseInApp("Nocom.game.world2");

        assertEquals(asList("InAppPurchased NOcom.game.world2", "InAppPurchased purchaseSucceed"), gameHeard());
    }

    @Test
    public void purchaseRules() {
        // unpaid: the game hears the failure and the next purchase is not blocked
        AndroidJNI.AndroidPurchaseInApp("Nocom.game.world3");
        AndroidJNI.AndroidPurchaseInApp("Nocom.game.world4");
        assertEquals(asList("InAppPurchased purchaseFailed", "InAppPurchased purchaseFailed"), gameHeard());

        // an owned product is not sold twice
        BillingProcessor.markPaid("com.game.world3");
        AndroidJNI.AndroidPurchaseInApp("Nocom.game.world3");
        // Empties what gameHeard returns, so the assertion sees only the second attempt: the
        // product, then alreadyPurchased, from billing error 7.
        ShadowLog.reset();
        AndroidJNI.AndroidPurchaseInApp("Nocom.game.world3");
        assertEquals(asList("InAppPurchased NOcom.game.world3", "InAppPurchased alreadyPurchased"), gameHeard());

        // a consumable is consumed: no longer owned
        BillingProcessor.markPaid("com.game.coins");
        ShadowLog.reset();
        AndroidJNI.AndroidPurchaseInApp("Yescom.game.coins");
        assertEquals(asList("InAppPurchased YEScom.game.coins", "InAppPurchased purchaseSucceed"), gameHeard());
        // isPurchased reads the static owned list, so a processor with no handler is enough to
        // check it.
        assertFalse(new BillingProcessor(activity, null, null).isPurchased("com.game.coins"));

        // removing the ads stops the full-screen ads
        assertFalse(Cocos2dxActivity.checkAd());
        BillingProcessor.markPaid("com.game.ads");
        AndroidJNI.AndroidPurchaseInApp("Nocom.game.ads");
        assertTrue(Cocos2dxActivity.checkAd());
    }

    @Test
    public void restoringReportsEachOwnedProduct() {
        // Products owned from other tests are consumed first, so the restore starts from nothing
        // and reports productRestoreFailed.
        BillingProcessor billing = new BillingProcessor(activity, null, null);
        for (String owned : billing.listOwnedProducts()) {
            billing.consumePurchase(owned);
        }
        AndroidJNI.restorePurchase();
        assertEquals(asList("InAppPurchased productRestoreFailed"), gameHeard());

        BillingProcessor.markPaid("com.game.world5");
        BillingProcessor.markPaid("com.game.world6");
        AndroidJNI.AndroidPurchaseInApp("Nocom.game.world5");
        AndroidJNI.AndroidPurchaseInApp("Nocom.game.world6");
        ShadowLog.reset();
        AndroidJNI.restorePurchase();
        // One message per owned product, in purchase order, then productRestored.
        assertEquals(asList("InAppPurchased NOcom.game.world5", "InAppPurchased NOcom.game.world6",
                "InAppPurchased productRestored"), gameHeard());
    }
}
