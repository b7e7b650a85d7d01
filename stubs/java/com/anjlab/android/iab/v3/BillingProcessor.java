/*
 * Stand-in for the billing library's BillingProcessor (the store's billing service cannot be had).
 * It answers unpaid: nothing is owned and a purchase ends in onBillingError (user cancelled). Only a
 * test's own call to markPaid lets the next purchase of that product go through: it then reaches
 * onProductPurchased and stays owned until consumed; buying an owned product gives error 7.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> paidProducts = new HashSet<>();
    private static final List<String> ownedProducts = new ArrayList<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** Test-only: the player pays for the next purchase of this product. */
    public static void markPaid(String productId) {
        paidProducts.add(productId);
    }

    public boolean isPurchased(String productId) {
        return ownedProducts.contains(productId);
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedProducts);
    }

    /**
     * Answers the handler at once; the real one opens the store's purchase screen.
     */
    public boolean purchase(Activity activity, String productId) {
        if (ownedProducts.contains(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, null);
        } else if (paidProducts.remove(productId)) {
            ownedProducts.add(productId);
            handler.onProductPurchased(productId, new TransactionDetails(productId));
        } else {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
        }
        return true;
    }

    public boolean consumePurchase(String productId) {
        return ownedProducts.remove(productId);
    }

    /**
     * Always false, unlike the real one for its request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
