// Stand-in for the Google Play Billing library 2.x, which no registry here serves: only what LLStoreManager calls.
// It talks to PlayStore, the stand-in for this device's Play Store; listeners hear their answers later, on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        // The stand-in makes no pending purchases.
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without any checks, unlike the Play Billing library 2.x, whose build throws
         * IllegalArgumentException when no listener is set or enablePendingPurchases was never
         * called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;
    private volatile boolean connecting;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    // The client is ready once the listener hears OK; a call while connecting waits for that answer.
    public synchronized void startConnection(BillingClientStateListener listener) {
        if (connecting) {
            return;
        }
        boolean available = PlayStore.isAvailable();
        connecting = available;
        post(() -> {
            ready = available;
            connecting = false;
            listener.onBillingSetupFinished(available ? ok() : unavailable());
        });
    }

    /**
     * Answers OK for subscriptions even before startConnection has finished. The real client
     * answers SERVICE_DISCONNECTED while it is not connected, whereas this method and the queries
     * below check only PlayStore availability.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return ok();
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported: " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = PlayStore.isAvailable() ? PlayStore.details(params.skus, params.type) : null;
        post(() -> listener.onSkuDetailsResponse((details != null) ? ok() : unavailable(), details));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = PlayStore.isAvailable() ? PlayStore.historyOf(skuType) : null;
        post(() -> listener.onPurchaseHistoryResponse((records != null) ? ok() : unavailable(), records));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!PlayStore.isAvailable()) {
            return new Purchase.PurchasesResult(unavailable(), null);
        }
        return new Purchase.PurchasesResult(ok(), PlayStore.ownedOf(skuType));
    }

    // The purchase screen: its outcome reaches the PurchasesUpdatedListener; the answer tells whether it could be shown.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!PlayStore.isAvailable()) {
            return unavailable();
        }
        List<Purchase> bought = new ArrayList<>();
        BillingResult result = PlayStore.launch(packageName, params.skuDetails.getSku(), bought);
        if (result.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE) {
            return result;
        }
        // The outcome is decided at once, with no purchase screen or user action, unlike the real
        // library.
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = PlayStore.isAvailable() ? PlayStore.consume(params.purchaseToken) : BillingResponseCode.SERVICE_UNAVAILABLE;
        post(() -> listener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = PlayStore.isAvailable() ? PlayStore.acknowledge(params.purchaseToken, params.developerPayload) : BillingResponseCode.SERVICE_UNAVAILABLE;
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code, "")));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult unavailable() {
        return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Play Store unavailable");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
