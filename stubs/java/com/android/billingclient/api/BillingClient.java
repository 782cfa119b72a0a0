// Stand-in for the Google Play Billing Library 4.x class com.android.billingclient.api.BillingClient.
// It answers as an account that never paid: it connects, owns no purchase, finds no product, and a
// purchase flow ends cancelled. Only a test's own call (setTestProducts, setTestPurchases,
// setTestFlowPurchases) gives it products or purchases; a purchase stays owned until it is consumed.
// Callbacks come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    // The library's BillingResponseCode values that this stand-in answers with
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_DEVELOPER_ERROR = 5;

    private static final List<SkuDetails> testProducts = new ArrayList<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static List<Purchase> testFlowPurchases = null;

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** For tests only: the products that querySkuDetailsAsync finds (matched by SKU). */
    public static void setTestProducts(List<SkuDetails> products) {
        testProducts.clear();
        if (products != null) testProducts.addAll(products);
    }

    /** For tests only: the purchases that queryPurchases reports as owned. */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases.clear();
        if (purchases != null) testPurchases.addAll(purchases);
    }

    /** For tests only: the next purchase flow ends OK with these purchases instead of cancelled. */
    public static void setTestFlowPurchases(List<Purchase> purchases) {
        testFlowPurchases = purchases;
    }

    /**
     * The context is ignored, whereas the library's client is built on it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(RESPONSE_OK));
            }
        });
    }

    /**
     * Returns OK even before startConnection has made the client ready, and never checks the
     * activity or params. querySkuDetailsAsync and queryPurchases also skip the ready check. The
     * library answers SERVICE_DISCONNECTED when it is not connected.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = testFlowPurchases;
        testFlowPurchases = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener == null) return;
                if (purchases != null) {
                    testPurchases.addAll(purchases); // owned until consumed
                    purchasesListener.onPurchasesUpdated(new BillingResult(RESPONSE_OK), new ArrayList<>(purchases));
                } else {
                    purchasesListener.onPurchasesUpdated(new BillingResult(RESPONSE_USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(RESPONSE_OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : testProducts) {
            if (params.getSkusList() != null && params.getSkusList().contains(details.getSku())) found.add(details);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(RESPONSE_OK), found);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // As in Play, a consumed purchase is no longer owned, and a pending one can't be consumed
                for (Purchase p : testPurchases) {
                    if (p.getPurchaseToken().equals(params.getPurchaseToken()) && p.getPurchaseState() == 2) {
                        listener.onConsumeResponse(new BillingResult(RESPONSE_DEVELOPER_ERROR), params.getPurchaseToken());
                        return;
                    }
                }
                testPurchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
                listener.onConsumeResponse(new BillingResult(RESPONSE_OK), params.getPurchaseToken());
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(RESPONSE_OK), new ArrayList<>(testPurchases));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here. The library's build() throws IllegalArgumentException unless this was
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with a null listener, which the library's build() rejects with
         * IllegalArgumentException. Here a null listener only makes launchBillingFlow report
         * nothing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
