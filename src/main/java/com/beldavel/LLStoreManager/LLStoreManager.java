/*
 * Wraps the Play Billing client in one instance that a host layer drives through static entry
 * points. It queries product details, launches purchase flows, and validates each completed
 * purchase by posting its token to an HTTP endpoint. After validation it consumes or acknowledges
 * the purchase and reports the outcome through five callback proxies. Calls that arrive before the
 * client is connected are flagged and replayed from onBillingSetupFinished. Maps of SKU details,
 * current purchases and history records are filled by asynchronous billing callbacks and read by
 * the getters and subscription queries, so register callbacks and the consumable and subscription
 * ID sets before requesting products or purchasing.
 */
package com.beldavel.LLStoreManager;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.ActivityListenerImpl;
import com.beldavel.LLActivity.util.HttpRequest;
import com.beldavel.LLActivity.util.HttpTask;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLCustomPreferences;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the purchases-updated listener and the connection-state listener, so the billing
 * client built in the constructor reports purchase results as well as setup and disconnect events
 * back into this same object.
 */
public class LLStoreManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Two-argument callback that hands a validated purchase and its validation state to
     * sendPurchaseEvents together with a fixed transaction state.
     */
    private interface CustomAction<T1, T2> {
        void Invoke(T1 firstArg, T2 secondArg);
    }

    /**
     * One-argument getter that getProductInfo and getPurchaseInfo use to pull a single string
     * field out of a cached object.
     */
    private interface CustomFunc<T1, R> {
        R Invoke(T1 firstArg);
    }

    /**
     * Timer.schedule reads this delay as milliseconds, so reconnection attempts are spaced 5 ms
     * apart.
     */
    private static final long BillingServiceConnectionRetryInterval = 5;
    private static final String EmptyString = "";
    /**
     * Created when the class is initialized, and the constructor calls
     * LLActivity.getSelfInstance(), so the activity must already exist the first time any static
     * entry point is touched.
     */
    private static final LLStoreManager instance = new LLStoreManager();
    private static final String Tag = "LLStoreManager";

    /**
     * All five proxies are null until setCallbacks runs, so any billing event that reaches them
     * before registration throws a NullPointerException.
     */
    private BeldaVelCallbackProxy productRequestCallback;
    private BeldaVelCallbackProxy purchaseSuccessCallback;
    private BeldaVelCallbackProxy purchaseFailedCallback;
    private BeldaVelCallbackProxy restoreCompleteCallback;
    private BeldaVelCallbackProxy historyLoadedCallback;

    /**
     * Passed to every consume and acknowledge request; it stays empty until
     * LLStoreManagerSetDeveloperPayload is called.
     */
    private String developerPayload = EmptyString;

    /**
     * Membership decides whether acknowledgePurchase consumes a purchase (so it can be bought
     * again) or only acknowledges it.
     */
    private Set<String> consumableProductIds = new HashSet<>();
    /**
     * Membership decides the SUBS or INAPP query type, the type field of the validation request,
     * and which purchases the subscription lookups consider.
     */
    private Set<String> subscriptionProductIds = new HashSet<>();
    /**
     * Keyed by SKU and filled by processSkuDetailsRequest or the cached-subscription fallback;
     * purchaseProduct refuses any product without an entry here.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Holds one Purchase per SKU, and later puts replace earlier ones, so only the latest purchase
     * of each SKU is kept.
     */
    private Map<String, Purchase> purchasesMap = new HashMap<>();
    /**
     * Keyed by SKU; isSubscriptionTrial treats any entry as prior ownership that rules out a
     * trial.
     */
    private Map<String, PurchaseHistoryRecord> historyPurchasesMap = new HashMap<>();
    /**
     * Collects every ID ever requested and is never cleared, so each new request re-queries all
     * earlier IDs as well.
     */
    private Set<String> productIdsToRequest = new HashSet<>();
    private BillingClient billingClient;

    /**
     * Each flag is set only after its history query succeeds; together they decide when
     * historyLoadedCallback reports true.
     */
    private boolean isInappPurchasesHistoryLoaded = false;
    private boolean isSubscriptionPurchasesHistoryLoaded = false;
    /**
     * Set when a call arrives before the client is ready; onBillingSetupFinished clears it and
     * replays the request.
     */
    private boolean isRequestProductsAwaiting;
    private boolean isLoadOwnedSubscriptionsAwaiting;
    private boolean isSubscriptionsSupported;
    /**
     * True from launchBillingFlow until the next onResume. That resume then skips queryPurchases,
     * leaving the flow's result to onPurchasesUpdated.
     */
    private boolean isBillingFlowActive;

    /**
     * Number of restored purchases still waiting for validation. It is decremented under
     * restoreInProgressLock, and reaching zero fires restoreCompleteCallback.
     */
    private volatile int restoringProductsCount = 0;
    private final Object restoreInProgressLock = new Object();

    /**
     * SKU of the purchase flow in progress, or empty. onPurchasesUpdated reads it for
     * already-owned and error results and then resets it.
     */
    private String activeBillingFlowProductId = EmptyString;

    /**
     * Ordinals go to the callback as plain ints (Undefined 0, Valid 1, Invalid 2, EmptyInApp 3),
     * so reordering the constants changes what receivers see.
     */
    private enum LLPurchaseValidationState {
        Undefined,
        Valid,
        Invalid,
        EmptyInApp
    }

    /**
     * Ordinals are also sent as ints: Failed 0, Purchased 1, RePurchased 2, Restored 3.
     */
    private enum LLTransactionState {
        Failed,
        Purchased,
        RePurchased,
        Restored
    }

    private LLStoreManager() {
        // Registered before the client exists, so every later resume refreshes owned purchases,
        // except the resume that follows a launched billing flow.
        LLActivity.getSelfInstance().AddHandler(new ActivityListenerImpl() {
            @Override
            public void onResume() {
                // Returning from the billing UI also triggers onResume. Skipping the query there
                // leaves that purchase to onPurchasesUpdated, and the flag is cleared so later
                // resumes do refresh.
                if (!isBillingFlowActive) {
                    queryPurchases();
                }
                isBillingFlowActive = false;
            }
        });

        // The library requires enablePendingPurchases before build. Pending purchases are later
        // filtered out by the PURCHASED state checks.
        billingClient = BillingClient.newBuilder(getCurrentActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Starts the retry chain at once, so the client begins connecting as soon as the singleton
        // exists.
        connectToPlayBillingService();
    }

    private LLActivity getCurrentActivity() {
        return LLActivity.getSelfInstance();
    }

    private boolean getIsBillingClientAvailable() {
        return (billingClient != null) && billingClient.isReady();
    }

    /**
     * While the client is not ready, each call starts a connection and schedules itself again on a
     * new Timer. Attempts repeat every interval until isReady returns true, and then the chain
     * stops.
     */
    private void connectToPlayBillingService() {
        if (!getIsBillingClientAvailable()) {
            billingClient.startConnection(this);
            Timer t = new Timer();
            t.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            connectToPlayBillingService();
                        }
                    },
                    BillingServiceConnectionRetryInterval);
        }
    }

    /**
     * Non-restore results are reported at once. Restore results are reported and counted down
     * inside the lock: with two restoring purchases the first result leaves 1, and the second
     * leaves 0 and fires restoreCompleteCallback(true).
     */
    private void sendPurchaseEvents(Purchase purchase, LLPurchaseValidationState validationState, LLTransactionState transactionState) {
        if (transactionState != LLTransactionState.Restored) {
            // Arguments are the SKU, an empty string, the transaction ordinal and the validation
            // ordinal.
            purchaseSuccessCallback.OnCallback(purchase.getSku(), EmptyString, transactionState.ordinal(), validationState.ordinal());
        } else {
            synchronized (restoreInProgressLock) {
                purchaseSuccessCallback.OnCallback(purchase.getSku(), EmptyString, transactionState.ordinal(), validationState.ordinal());
                restoringProductsCount--;
                if (restoringProductsCount <= 0) {
                    restoreCompleteCallback.OnCallback(true);
                }
            }
        }
    }

    /**
     * Only PURCHASED purchases that are not yet acknowledged go further. Consumables are consumed
     * and all others acknowledged; if either step fails, the next queryPurchases finds the
     * purchase still unacknowledged and tries again.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (!purchase.isAcknowledged()) {
            if (isConsumableProduct(purchase.getSku())) {
                consumeConsumablePurchasesAsync(purchase);
            } else {
                acknowledgeNonConsumablePurchasesAsync(purchase);
            }
        }
    }

    /**
     * Records the purchase and posts it to the validation endpoint. HTTP 200 counts as Valid and
     * any other code as Invalid. The caller's callback runs before the purchase is consumed or
     * acknowledged, and that step happens whatever the validation result.
     */
    private void validateAndAcknowledgePurchase(Purchase purchase, CustomAction<Purchase, LLPurchaseValidationState> onResult) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // Stored before validation so the getters can return the purchase's token, data and
        // signature while the request is in flight.
        purchasesMap.put(purchase.getSku(), purchase);
        HttpRequest request = new HttpRequest(PurchaseValidationConstants.RequestUrl);
        request.setPostBody(getPurchaseValidationPostBody(purchase).getBytes());
        request.setContentType("application/json");
        request.setConnectTimeout(5000);
        request.setReadTimeout(4000);

        // The task is built and started on the UI thread but runs on the shared thread-pool
        // executor, so several validations, as in a restore, can run in parallel.
        getCurrentActivity().runOnUiThread(() -> new HttpTask().setCompleteListener((code, response) -> {
            LLPurchaseValidationState validationState = LLPurchaseValidationState.Invalid;
            if (code == 200)
                validationState = LLPurchaseValidationState.Valid;

            LLCustomDebug.logDebug(Tag, "Purchase " + purchase.getSku() + ", validation: " + validationState);
            if (onResult != null) onResult.Invoke(purchase, validationState);
            acknowledgePurchase(purchase);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request));
    }

    /**
     * Builds a body such as {"type":"SUBS","packageName":...,"productId":...,"token":...}, where
     * type is the uppercased item type. A JSONException is swallowed, so the body may miss fields.
     */
    private String getPurchaseValidationPostBody(Purchase purchase) {
        JSONObject data = new JSONObject();
        try {
            String type = isSubscriptionProduct(purchase.getSku()) ? PurchaseValidationConstants.ItemTypeSubscription : PurchaseValidationConstants.ItemTypeInapp;
            data.put(PurchaseValidationConstants.PostBodyFieldType, type.toUpperCase());
            data.put(PurchaseValidationConstants.PostBodyFieldPackageName, purchase.getPackageName());
            data.put(PurchaseValidationConstants.PostBodyFieldProductId, purchase.getSku());
            data.put(PurchaseValidationConstants.PostBodyFieldToken, purchase.getPurchaseToken());
        } catch (JSONException ignored) {
        }
        return data.toString();
    }

    /**
     * Queues the IDs, then either queries now or flags the request for replay once setup finishes.
     */
    private void requestSkuDetails(List<String> skuList) {
        productIdsToRequest.addAll(skuList);
        if (getIsBillingClientAvailable()) {
            requestSkuDetailsInternal();
        } else {
            isRequestProductsAwaiting = true;
            LLCustomDebug.logDebug(Tag, "Products request waiting BillingClient connection");
        }
    }

    /**
     * Splits every requested ID by the subscription set. If subscriptions are unsupported,
     * subscription IDs are never queried and get no callback.
     */
    private void requestSkuDetailsInternal() {
        if (!getIsBillingClientAvailable()) {
            isRequestProductsAwaiting = true;
            return;
        }

        // Each query gets its own list so its callback can tell which IDs went unanswered.
        List<String> subsSkuList = new LinkedList<>();
        List<String> inappSkuList = new LinkedList<>();
        for (String id : productIdsToRequest) {
            if (isSubscriptionProduct(id)) {
                subsSkuList.add(id);
            } else {
                inappSkuList.add(id);
            }
        }

        if (isSubscriptionsSupported && (subsSkuList.size() > 0)) {
            SkuDetailsParams.Builder subsSkuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            subsSkuDetailsParamsBuilder
                    .setSkusList(subsSkuList)
                    .setType(BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(subsSkuDetailsParamsBuilder.build(),
                    (billingResult, skuDetailsList) -> processSkuDetailsRequest(billingResult, subsSkuList, skuDetailsList));
        }

        if (inappSkuList.size() > 0) {
            SkuDetailsParams.Builder inappSkuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            inappSkuDetailsParamsBuilder
                    .setSkusList(inappSkuList)
                    .setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(inappSkuDetailsParamsBuilder.build(),
                    (billingResult, skuDetailsList) -> processSkuDetailsRequest(billingResult, inappSkuList, skuDetailsList));
        }
    }

    /**
     * On OK, each returned SKU is cached and reported true, and any ID left in the list is
     * reported false: requesting [a, b] and receiving details only for a yields (a, true) then (b,
     * false). On an error code nothing is reported.
     */
    private void processSkuDetailsRequest(BillingResult billingResult, List<String> skuList, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null) {
                for (SkuDetails details : skuDetailsList) {
                    final String sku = details.getSku();
                    skuDetailsMap.put(sku, details);
                    productRequestCallback.OnCallback(sku, true);
                    // Removing answered SKUs from the list built in requestSkuDetailsInternal
                    // leaves only the missing IDs for the loop below.
                    skuList.remove(details.getSku());
                }
            }

            for (String sku : skuList) {
                productRequestCallback.OnCallback(sku, false);
            }
        } else {
            LLCustomDebug.logDebug(Tag, "Sku request returned error: " + responseCode + ", " + billingResult.getDebugMessage());
        }
    }

    /**
     * Queries history only for the types not yet loaded, keyed by SKU so a later record overwrites
     * an earlier one. True is reported once every needed type has loaded. Each failed query
     * reports false separately, so the callback can fire more than once.
     */
    private void requestPurchasesHistory() {
        if (!getIsBillingClientAvailable()) {
            historyLoadedCallback.OnCallback(false);
            return;
        }

        if (!isInappPurchasesHistoryLoaded) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, purchaseHistoryRecordList) -> {
                int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord rec : purchaseHistoryRecordList) {
                        historyPurchasesMap.put(rec.getSku(), rec);
                    }

                    isInappPurchasesHistoryLoaded = true;
                    // When subscriptions are supported but that query is still pending, the
                    // subscription callback reports true instead.
                    if (isSubscriptionPurchasesHistoryLoaded || !isSubscriptionsSupported) {
                        historyLoadedCallback.OnCallback(true);
                    }
                } else {
                    LLCustomDebug.logDebug(Tag, "Can't load inapp history: " + billingResult.getDebugMessage());
                    historyLoadedCallback.OnCallback(false);
                }
            });
        }

        if (isSubscriptionsSupported && !isSubscriptionPurchasesHistoryLoaded) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult, purchaseHistoryRecordList) -> {
                int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord rec : purchaseHistoryRecordList) {
                        historyPurchasesMap.put(rec.getSku(), rec);
                    }

                    isSubscriptionPurchasesHistoryLoaded = true;
                    if (isInappPurchasesHistoryLoaded) {
                        historyLoadedCallback.OnCallback(true);
                    }
                } else {
                    LLCustomDebug.logDebug(Tag, "Can't load subscriptions history: " + billingResult.getDebugMessage());
                    historyLoadedCallback.OnCallback(false);
                }
            });
        }
    }

    /**
     * Needs a ready client and cached details from an earlier product request; otherwise failure
     * is reported immediately. After a successful launch, the result arrives through
     * onPurchasesUpdated.
     */
    private void purchaseProduct(String productId) {
        if (getIsBillingClientAvailable()) {
            LLCustomDebug.logDebug(Tag, "Start purchase for id = " + productId);

            SkuDetails details = skuDetailsMap.get(productId);
            if (details != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .setOldSku(null)
                        .build();

                // Both are set before launching so onResume and onPurchasesUpdated see the active
                // flow; a failed launch clears them again.
                isBillingFlowActive = true;
                activeBillingFlowProductId = productId;
                BillingResult result = billingClient.launchBillingFlow(getCurrentActivity(), billingFlowParams);

                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LLCustomDebug.logDebug(Tag, "Can't start billing flow for " + productId + ": " + result.getDebugMessage());
                    purchaseFailedCallback.OnCallback(productId, EmptyString);
                    activeBillingFlowProductId = EmptyString;
                    isBillingFlowActive = false;
                }
            } else {
                LLCustomDebug.logDebug(Tag, "Sku details for productId = " + productId + " not found!");
                purchaseFailedCallback.OnCallback(productId, EmptyString);
            }
        } else {
            purchaseFailedCallback.OnCallback(productId, EmptyString);
        }
    }

    /**
     * The result is only logged. An unconsumed purchase keeps appearing in queryPurchases, so the
     * next resume or setup retries it.
     */
    private void consumeConsumablePurchasesAsync(Purchase purchase) {
        if (!getIsBillingClientAvailable()) {
            LLCustomDebug.logDebug(Tag, "Can't consume due to billing client disconnect: " + purchase.getSku());
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .setDeveloperPayload(developerPayload)
                .build();

        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                LLCustomDebug.logDebug(Tag, "Consumed successfully: " + purchase.getSku());
            } else {
                LLCustomDebug.logDebug(Tag, "Consume for " + purchase.getSku() + " failed with error code " + responseCode + " : " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Same pattern for non-consumables: the outcome is only logged, and an unacknowledged purchase
     * is retried by the next queryPurchases.
     */
    private void acknowledgeNonConsumablePurchasesAsync(Purchase purchase) {
        if (!getIsBillingClientAvailable()) {
            LLCustomDebug.logDebug(Tag, "Can't acknowledge due to billing client disconnect: " + purchase.getSku());
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .setDeveloperPayload(developerPayload)
                .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                LLCustomDebug.logDebug(Tag, "Acknowledge successfully: " + purchase.getSku());
            } else {
                LLCustomDebug.logDebug(Tag, "Acknowledge for " + purchase.getSku() + " failed with error code " + responseCode + " : " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Reads the client's owned purchases synchronously, stores them and consumes or acknowledges
     * them without reporting any callback. A null list means that query failed and it is skipped.
     */
    private void queryPurchases() {
        List<Purchase> inappPurchases = getPurchasesForRestore(BillingClient.SkuType.INAPP);
        List<Purchase> subscriptionPurchases = new ArrayList<>();

        if (isSubscriptionsSupported) {
            subscriptionPurchases = getPurchasesForRestore(BillingClient.SkuType.SUBS);
        }

        if (inappPurchases != null && inappPurchases.size() > 0) {
            for (Purchase purchase : inappPurchases) {
                purchasesMap.put(purchase.getSku(), purchase);
                acknowledgePurchase(purchase);
            }
        }
        if (subscriptionPurchases != null && subscriptionPurchases.size() > 0) {
            for (Purchase purchase : subscriptionPurchases) {
                purchasesMap.put(purchase.getSku(), purchase);
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * An OK result validates each PURCHASED entry and reports it as Purchased; other states, such
     * as pending, are reported as failed. ITEM_ALREADY_OWNED for a cached active SKU is
     * revalidated and reported as RePurchased. Every other result reports failure for the active
     * SKU, if there is one.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        if ((responseCode == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    validateAndAcknowledgePurchase(purchase, (Purchase p, LLPurchaseValidationState v) -> sendPurchaseEvents(p, v, LLTransactionState.Purchased));
                } else {
                    purchaseFailedCallback.OnCallback(purchase.getSku(), EmptyString);
                }
            }
        } else if ((responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                && !activeBillingFlowProductId.equals(EmptyString) && purchasesMap.containsKey(activeBillingFlowProductId)) {
            Purchase purchase = purchasesMap.get(activeBillingFlowProductId);
            if (purchase != null) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    validateAndAcknowledgePurchase(purchase, (Purchase p, LLPurchaseValidationState v) -> sendPurchaseEvents(p, v, LLTransactionState.RePurchased));
                } else {
                    purchaseFailedCallback.OnCallback(purchase.getSku(), EmptyString);
                }
            }
        } else {
            LLCustomDebug.logDebug(Tag, "OnPurchasesUpdated() got responseCode: " + responseCode + ". " + billingResult.getDebugMessage());
            if (!activeBillingFlowProductId.equals(EmptyString)) {
                purchaseFailedCallback.OnCallback(activeBillingFlowProductId, EmptyString);
            }
        }
        // Cleared after every update so a later unsolicited update isn't attributed to this flow.
        activeBillingFlowProductId = EmptyString;
    }

    /**
     * The subscription feature check runs first because the history, product and subscription
     * calls below all read isSubscriptionsSupported. Queued work is then replayed and purchases
     * refreshed. On failure this only logs; the timer chain keeps reconnecting.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            LLCustomDebug.logDebug(Tag, "OnBillingSetupFinished successfully.");

            if ((billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)).getResponseCode() == BillingClient.BillingResponseCode.OK) {
                isSubscriptionsSupported = true;
            }

            // Skipped only when both types are loaded; requestPurchasesHistory itself skips
            // whichever part already loaded.
            if (!(isInappPurchasesHistoryLoaded && isSubscriptionPurchasesHistoryLoaded)) {
                requestPurchasesHistory();
            }

            if (isRequestProductsAwaiting) {
                isRequestProductsAwaiting = false;
                requestSkuDetailsInternal();
            }

            if (isLoadOwnedSubscriptionsAwaiting) {
                isLoadOwnedSubscriptionsAwaiting = false;
                loadOwnedSubscriptions();
            }

            queryPurchases();
        } else {
            LLCustomDebug.logDebug(Tag, "OnBillingSetupFinished: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        LLCustomDebug.logDebug(Tag, "OnBillingServiceDisconnected.");
        // Restarts the retry chain, which runs until the client reports ready.
        connectToPlayBillingService();
    }

    /**
     * Replaces all five proxies, so a second registration drops the earlier receivers.
     */
    private void setCallbacks(ILLLibSetCallback productRequestFinished, ILLLibSetCallback purchaseSucceeded,
                              ILLLibSetCallback purchaseFailed, ILLLibSetCallback restoreComplete,
                              ILLLibSetCallback historyLoaded) {
        productRequestCallback = new BeldaVelCallbackProxy(productRequestFinished, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        purchaseSuccessCallback = new BeldaVelCallbackProxy(purchaseSucceeded, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        purchaseFailedCallback = new BeldaVelCallbackProxy(purchaseFailed, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        restoreCompleteCallback = new BeldaVelCallbackProxy(restoreComplete, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        historyLoadedCallback = new BeldaVelCallbackProxy(historyLoaded, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    private void setPurchaseDeveloperPayload(String payload) {
        developerPayload = payload;
        LLCustomDebug.logDebug(Tag, "Purchase Developer Payload: " + developerPayload);
    }

    /**
     * Replaces the set rather than merging; IDs left out of a later call stop counting as
     * consumable.
     */
    private void setConsumableProductIds(List<String> ids) {
        consumableProductIds.clear();
        consumableProductIds.addAll(ids);

        LLCustomDebug.logDebug(Tag, "Consumable products:\n" + consumableProductIds.toString());
    }

    /**
     * Also replaces the set; this affects only later queries and lookups, not SKU details already
     * cached.
     */
    private void setSubscriptionProductIds(List<String> ids) {
        subscriptionProductIds.clear();
        subscriptionProductIds.addAll(ids);

        LLCustomDebug.logDebug(Tag, "Subscription products:\n" + subscriptionProductIds.toString());
    }

    /**
     * Returns null on an error code and otherwise only PURCHASED entries. The null lets
     * restorePurchases tell a failed query apart from an empty one.
     */
    private List<Purchase> getPurchasesForRestore(String itemType) {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(itemType);
        List<Purchase> resultList = null;

        if (purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
            resultList = new ArrayList<>(purchasesResult.getPurchasesList().size());
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    resultList.add(purchase);
                }
            }
        }
        return resultList;
    }

    /**
     * Merges in-app and subscription purchases and validates each, reporting them as Restored. No
     * purchases reports complete(true) at once, and a failed query or a disconnected client
     * reports false.
     */
    private void restorePurchases() {
        if (getIsBillingClientAvailable()) {
            List<Purchase> inappPurchases = getPurchasesForRestore(BillingClient.SkuType.INAPP);
            List<Purchase> subscriptionPurchases = new ArrayList<>();

            if (isSubscriptionsSupported) {
                subscriptionPurchases = getPurchasesForRestore(BillingClient.SkuType.SUBS);
            }

            if ((inappPurchases != null) && (subscriptionPurchases != null)) {
                final List<Purchase> purchases = new ArrayList<>(inappPurchases.size() + subscriptionPurchases.size());
                purchases.addAll(inappPurchases);
                purchases.addAll(subscriptionPurchases);
                // The count is set before any validation starts, so an early completion can't
                // drive it to zero while others are still being launched.
                restoringProductsCount = purchases.size();

                if (restoringProductsCount > 0) {
                    for (Purchase purchase : purchases) {
                        validateAndAcknowledgePurchase(purchase, (Purchase p, LLPurchaseValidationState v) -> sendPurchaseEvents(p, v, LLTransactionState.Restored));
                    }
                } else {
                    restoreCompleteCallback.OnCallback(true);
                }
            } else {
                restoreCompleteCallback.OnCallback(false);
            }
        } else {
            restoreCompleteCallback.OnCallback(false);
        }
    }

    private boolean isConsumableProduct(String id) {
        return consumableProductIds.contains(id);
    }

    private boolean isSubscriptionProduct(String id) {
        return subscriptionProductIds.contains(id);
    }

    /**
     * True only after a product request has returned details for this ID.
     */
    private boolean isAvailableProduct(String productId) {
        return skuDetailsMap.get(productId) != null;
    }

    /**
     * Returns an empty string when no details are cached for the ID.
     */
    private String getProductInfo(String productId, CustomFunc<SkuDetails, String> valueGetter) {
        String result = EmptyString;
        SkuDetails details = skuDetailsMap.get(productId);

        if (details != null) {
            result = valueGetter.Invoke(details);
        }
        return result;
    }

    private String localizedPriceProduct(String productId) {
        return getProductInfo(productId, SkuDetails::getPrice);
    }

    private String priceCurrencyCodeProduct(String productId) {
        return getProductInfo(productId, SkuDetails::getPriceCurrencyCode);
    }

    private String localizedTitleProduct(String productId) {
        return getProductInfo(productId, SkuDetails::getTitle);
    }

    private String localizedDescriptionProduct(String productId) {
        return getProductInfo(productId, SkuDetails::getDescription);
    }

    /**
     * Converts micros to units in float: 1990000 / 1000000f gives 1.99, returned as "1.99".
     */
    private String realPriceProduct(String productId) {
        return getProductInfo(productId, (SkuDetails details) -> String.valueOf(details.getPriceAmountMicros() / 1000000f));
    }

    /**
     * Returns an empty string when no purchase is cached for that SKU.
     */
    private String getPurchaseInfo(String productId, CustomFunc<Purchase, String> valueGetter) {
        String result = EmptyString;
        Purchase purchase = purchasesMap.get(productId);

        if (purchase != null) {
            result = valueGetter.Invoke(purchase);
        }
        return result;
    }

    private String getPurchaseSignature(String productId) {
        return getPurchaseInfo(productId, Purchase::getSignature);
    }

    private String getPurchaseData(String productId) {
        return getPurchaseInfo(productId, Purchase::getOriginalJson);
    }

    private String getPurchaseToken(String productId) {
        return getPurchaseInfo(productId, Purchase::getPurchaseToken);
    }

    /**
     * Flags itself for replay when the client isn't ready. On a successful query it only writes
     * each owned subscription to the preference cache. On an error it restores the cached purchase
     * and details into the maps, adding only entries that are missing.
     */
    private void loadOwnedSubscriptions() {
        if (!getIsBillingClientAvailable()) {
            isLoadOwnedSubscriptionsAwaiting = true;
            LLCustomDebug.logDebug(Tag, "LoadOwnedSubscriptions Waiting connect");
            return;
        }

        if (!isSubscriptionsSupported) {
            return;
        }

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Caching happens only when details for the SKU are already loaded, since
                    // cacheOwnedSubscriptions ignores a null details object.
                    cacheOwnedSubscriptions(purchase, skuDetailsMap.get(purchase.getSku()));
                }
            }
        } else {
            Purchase subs = getCachedSubscription();
            SkuDetails subsDetails = getCachedSubscriptionDetails();
            if ((subs != null) && (subsDetails != null)) {
                if (!purchasesMap.containsKey(subs.getSku())) {
                    purchasesMap.put(subs.getSku(), subs);
                }
                if (!skuDetailsMap.containsKey(subsDetails.getSku())) {
                    skuDetailsMap.put(subsDetails.getSku(), subsDetails);
                }
                LLCustomDebug.logDebug(Tag, "Received subscription from cache.");
            } else {
                LLCustomDebug.logDebug(Tag, "Do not have a cache of subscription.");
            }
        }
    }

    /**
     * True only when there is no history record and the cached details show a nonzero free-trial
     * period. Without details, it is true only while no details are loaded at all: an empty
     * skuDetailsMap and no history give true.
     */
    private boolean isSubscriptionTrial(String productId) {
        boolean result = true;

        result = result && !historyPurchasesMap.containsKey(productId);
        SkuDetails details = skuDetailsMap.get(productId);

        if (details != null) {
            result = result && (convertPeriodToMillis(details.getFreeTrialPeriod()) != 0);
        } else if (skuDetailsMap.size() != 0) {
            result = false;
        }
        return result;
    }

    /**
     * Returns the first subscription whose order ID starts with the prefix. A match without
     * details returns an empty string and stops the search. HashMap order decides which match wins
     * when several fit.
     */
    private String subscriptionForId(String orderId) {
        Purchase purchase = null;
        String result = EmptyString;
        List<String> skuList = getSubscriptionProductIds();

        for (String id : skuList) {
            purchase = purchasesMap.get(id);

            if ((purchase != null) && purchase.getOrderId().startsWith(orderId)) {
                SkuDetails details = skuDetailsMap.get(id);
                if (details != null) {
                    result = getJsonSubscriptionResult(purchase, details);
                }
                break;
            }
        }
        return result;
    }

    /**
     * date is in seconds. With 3 seconds added, it must fall between the purchase time and the
     * expiration in seconds: purchase 1000, expiration 4000 and date 998 give 1001, which matches.
     */
    private String subscriptionForDate(double date) {
        String result = EmptyString;
        List<String> skuList = getSubscriptionProductIds();

        for (String id : skuList) {
            Purchase purchase = purchasesMap.get(id);
            if (purchase != null) {
                SkuDetails details = skuDetailsMap.get(id);

                if (details != null) {
                    if ((purchase.getPurchaseTime() / 1000.) <=
                            (date + 3) &&
                            (date + 3) <= (calculateExpirationDateInMillis(purchase, details) / 1000.)) {
                        result = getJsonSubscriptionResult(purchase, details);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Picks the lexicographically greatest subscription SKU, not the most recent: ["sub_month",
     * "sub_year"] yields sub_year. Returns empty without a cached purchase and details.
     */
    private String lastSubscription() {
        String result = EmptyString;
        List<String> skuList = getSubscriptionProductIds();

        if (skuList.size() > 0) {
            Collections.sort(skuList);
            String id = skuList.get(skuList.size() - 1);
            Purchase purchase = purchasesMap.get(id);
            SkuDetails details = skuDetailsMap.get(id);

            if ((purchase != null) && (details != null)) {
                result = getJsonSubscriptionResult(purchase, details);
            }
        }
        return result;
    }

    /**
     * Adds years, months, weeks and days in turn to the current date and returns the difference,
     * so month lengths depend on today. "P1W" becomes "1W": Y and M add 0, W adds 1 week, D adds
     * 0, giving 604800000. An empty period gives 0.
     */
    private long convertPeriodToMillis(String period) {
        if (!period.isEmpty()) {
            final char Day = 'D';
            final char Month = 'M';
            final char Week = 'W';
            final char Year = 'Y';

            period = period.substring(1); // Remove the prefix "P"

            Calendar calendar = Calendar.getInstance();
            long calendarStartTime = calendar.getTimeInMillis();

            // Parse period string in ISO 8601 format (i.e. "P30D", "P3M", "P2W", "P1Y")
            int field;
            int number;
            for (int i = 0; i < 4; i++) {
                char period_type;

                switch (i) {
                    case 0:
                        field = Calendar.YEAR;
                        period_type = Year;
                        break;
                    case 1:
                        field = Calendar.MONTH;
                        period_type = Month;
                        break;
                    case 2:
                        period_type = Week;
                        field = Calendar.WEEK_OF_MONTH;
                        break;
                    default:
                        period_type = Day;
                        field = Calendar.DAY_OF_WEEK;
                }
                int[] indexAndNumber = findNextIndexAndParseNumber(period, period_type);
                number = indexAndNumber[1];
                calendar.add(field, number);

                // Drops the parsed component so the next letter is searched only after it. "1Y2M"
                // becomes "2M" before months are parsed; a missing letter leaves the string
                // unchanged.
                if (indexAndNumber[0] != -1) {
                    period = period.substring(indexAndNumber[0]);
                }
            }
            return (calendar.getTimeInMillis() - calendarStartTime);
        }
        return 0;
    }

    /*
        The method "findNextIndexAndParseNumber" returns an array containing 2 elements:
            - int value at index 0: value that represents the next index of the "searchChar" parameter.
            - int value at index 1: value containing all number from the beginning to the searched character.

        For example:
            "30DT20H35M", "D" -> {3, 30}
            "30DT20H35M", "W" -> {-1, 0}
    */
    private int[] findNextIndexAndParseNumber(String str, char searchChar) {
        int[] indexAndNumber = new int[2];

        indexAndNumber[0] = str.indexOf(searchChar);
        indexAndNumber[1] = 0;

        if (indexAndNumber[0] != -1) {
            // The text before the letter must be digits only, or parseInt throws
            // NumberFormatException; "2W" searched for 'Y' returns {-1, 0}.
            indexAndNumber[1] = Integer.parseInt(str.substring(0, indexAndNumber[0]));
            indexAndNumber[0]++;
        }

        return indexAndNumber;
    }

    /**
     * Dates are written as seconds since the epoch with fractional parts; JSON errors are
     * swallowed and leave fields out.
     */
    private String getJsonSubscriptionResult(Purchase purchase, SkuDetails details) {
        JSONObject subscriptionObject = new JSONObject();
        try {
            subscriptionObject.put(SubscriptionConstants.ProductId, purchase.getSku());
            subscriptionObject.put(SubscriptionConstants.OrderId, purchase.getOrderId());
            subscriptionObject.put(SubscriptionConstants.PurchaseDate, purchase.getPurchaseTime() / 1000.);
            subscriptionObject.put(SubscriptionConstants.ExpirationDate, calculateExpirationDateInMillis(purchase, details) / 1000.);
        } catch (JSONException ignored) {
        }
        return subscriptionObject.toString();
    }

    private long calculateExpirationDateInMillis(Purchase purchase, SkuDetails details) {
        // start from the purchase date
        long expirationDateMillis = purchase.getPurchaseTime();
        LLCustomDebug.logDebug(Tag, "Start date subscription " + details.getSku() + ": " + new Date(expirationDateMillis).toString());

        // generate first expiration date, based on purchase time and subscription period
        expirationDateMillis += convertPeriodToMillis(details.getSubscriptionPeriod());

        // The number after the last ".." in the order ID is treated as the renewal counter;
        // each renewal adds one more subscription period.
        int first = purchase.getOrderId().lastIndexOf("..");
        boolean isTwoDotsInGpa = (first != -1);

        if (isTwoDotsInGpa) {
            int number = 0;
            try {
                number = Integer.parseInt(purchase.getOrderId().substring(first + 2));
            } catch (Exception ignored) {
            }

            // With a weekly period and purchase time T: an order ID ending "..2" gives T +
            // 604800000 + 3 × 604800000, while an ID without ".." gives T + 604800000. An
            // unparseable suffix leaves number 0 and adds one more period.
            expirationDateMillis += (number + 1) * convertPeriodToMillis(details.getSubscriptionPeriod());
        }

        LLCustomDebug.logDebug(Tag, "Expiration date subscription: " + new Date(expirationDateMillis).toString());

        return expirationDateMillis;
    }

    /**
     * Builds a fresh list of subscription SKUs that have a cached purchase, so callers can sort
     * it; its order follows HashMap iteration.
     */
    private List<String> getSubscriptionProductIds() {
        List<String> result = new ArrayList<>();
        Set<String> keys = purchasesMap.keySet();

        for (String id : keys) {
            if (isSubscriptionProduct(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Uses one fixed key pair, so each call overwrites the previous cache. With several owned
     * subscriptions, the last one processed is the one kept.
     */
    private void cacheOwnedSubscriptions(Purchase purchase, SkuDetails details) {
        if ((purchase != null) && (details != null)) {
            if (isSubscriptionProduct(purchase.getSku()) && isSubscriptionProduct(details.getSku())) {
                String cachedSubscriptionKey = Tag + "." + SubscriptionConstants.CachedSubscriptionKey;
                String cachedSubscriptionDetailsKey = Tag + "." + SubscriptionConstants.CachedSubscriptionDetailsKey;

                LLCustomPreferences.putString(getCurrentActivity(), cachedSubscriptionKey, purchase.getOriginalJson());
                LLCustomPreferences.putString(getCurrentActivity(), cachedSubscriptionDetailsKey, details.getOriginalJson());
                LLCustomDebug.logDebug(Tag, "Subscription has been cached. Id: " + purchase.getSku());
            }
        }
    }

    /**
     * Rebuilds the purchase from its stored JSON with an empty signature. Returns null when
     * nothing is cached or the JSON fails to parse.
     */
    private Purchase getCachedSubscription() {
        String cachedSubscriptionKey = Tag + "." + SubscriptionConstants.CachedSubscriptionKey;
        final String purchaseJson;
        Purchase result = null;

        purchaseJson = LLCustomPreferences.getString(getCurrentActivity(), cachedSubscriptionKey, EmptyString);
        if (!purchaseJson.isEmpty()) {
            try {
                result = new Purchase(purchaseJson, EmptyString);
            } catch (JSONException e) {
                LLCustomDebug.logDebug(Tag, "Error creating subs " + e);
            }
        }
        return result;
    }

    /**
     * Returns null when no details are cached or the stored JSON can't be parsed.
     */
    private SkuDetails getCachedSubscriptionDetails() {
        String cachedSubscriptionDetailsKey = Tag + "." + SubscriptionConstants.CachedSubscriptionDetailsKey;
        final String detailsJson;
        SkuDetails result = null;

        detailsJson = LLCustomPreferences.getString(getCurrentActivity(), cachedSubscriptionDetailsKey, EmptyString);
        if (!detailsJson.isEmpty()) {
            try {
                result = new SkuDetails(detailsJson);
            } catch (JSONException e) {
                LLCustomDebug.logDebug(Tag, "Error creating subsDetails " + e);
            }
        }
        return result;
    }

    /**
     * Must run before any product request, purchase, restore or history load, since those paths
     * call the proxies without null checks.
     */
    public static void LLStoreManagerRegisterCallbacks(ILLLibSetCallback productRequestFinished, ILLLibSetCallback purchaseSucceeded,
                                                       ILLLibSetCallback purchaseFailed, ILLLibSetCallback restoreComplete,
                                                       ILLLibSetCallback historyLoaded) {
        instance.setCallbacks(productRequestFinished, purchaseSucceeded, purchaseFailed, restoreComplete, historyLoaded);
    }

    public static void LLStoreManagerSetDeveloperPayload(String payload) {
        instance.setPurchaseDeveloperPayload(payload);
    }

    /**
     * The array is copied into a list before being queued; the IDs are added to the pending set,
     * so duplicates are requested once.
     */
    public static void LLStoreManagerRequestProducts(final String[] productsArray) {
        List<String> products = new ArrayList<String>(Arrays.asList(productsArray));
        instance.requestSkuDetails(products);
    }

    public static void LLStoreManagerSetConsumableProducts(final String[] productsArray) {
        List<String> products = new ArrayList<String>(Arrays.asList(productsArray));
        instance.setConsumableProductIds(products);
    }

    public static void LLStoreManagerSetSubscriptionProducts(final String[] productsArray) {
        List<String> products = new ArrayList<String>(Arrays.asList(productsArray));
        instance.setSubscriptionProductIds(products);
    }

    public static void LLStoreManagerPurchaseProduct(final String productId) {
        instance.purchaseProduct(productId);
    }

    public static void LLStoreManagerRestorePurchases() {
        instance.restorePurchases();
    }

    public static boolean LLStoreManagerIsAvailableProduct(final String productId) {
        return instance.isAvailableProduct(productId);
    }

    public static String LLStoreManagerLocalizedPriceProduct(final String productId) {
        return instance.localizedPriceProduct(productId);
    }

    public static String LLStoreManagerPriceCurrencyCodeProduct(final String productId) {
        return instance.priceCurrencyCodeProduct(productId);
    }

    public static String LLStoreManagerLocalizedTitleProduct(final String productId) {
        return instance.localizedTitleProduct(productId);
    }

    public static String LLStoreManagerLocalizedDescriptionProduct(final String productId) {
        return instance.localizedDescriptionProduct(productId);
    }

    public static String LLStoreManagerRealPriceProduct(final String productId) {
        return instance.realPriceProduct(productId);
    }

    /**
     * True only while the client is connected and ready; it does not check whether subscriptions
     * are supported.
     */
    public static boolean LLStoreManagerCanMakePurchase() {
        return instance.getIsBillingClientAvailable();
    }

    public static String LLStoreManagerGetPurchaseSignature(final String productId) {
        return instance.getPurchaseSignature(productId);
    }

    public static String LLStoreManagerGetPurchaseData(final String productId) {
        return instance.getPurchaseData(productId);
    }

    public static String LLStoreManagerGetPurchaseToken(final String productId) {
        return instance.getPurchaseToken(productId);
    }

    public static void LLStoreManagerLoadOwnedSubs() {
        instance.loadOwnedSubscriptions();
    }

    public static boolean LLStoreManagerIsSubscriptionTrial(final String productId) {
        return instance.isSubscriptionTrial(productId);
    }

    /**
     * Matches by prefix against cached order IDs and returns the subscription JSON, or an empty
     * string.
     */
    public static String LLStoreManagerSubscriptionForId(final String googlePlayOrderIdPrefix) {
        return instance.subscriptionForId(googlePlayOrderIdPrefix);
    }

    /**
     * Expects seconds since the epoch; see subscriptionForDate for the 3-second offset.
     */
    public static String LLStoreManagerSubscriptionForDate(final double testPurchaseTimestamp) {
        return instance.subscriptionForDate(testPurchaseTimestamp);
    }

    public static String LLStoreManagerLastSubscription() {
        return instance.lastSubscription();
    }

    /**
     * Names used both as preference keys, prefixed with Tag and a dot, and as fields of the
     * subscription JSON.
     */
    private class SubscriptionConstants {
        private static final String CachedSubscriptionKey = "CACHED_SUBS";
        private static final String CachedSubscriptionDetailsKey = "CACHED_SUBS_DETAILS";
        private static final String ProductId = "productID";
        private static final String OrderId = "orderID";
        private static final String PurchaseDate = "purchaseDate";
        private static final String ExpirationDate = "expirationDate";
    }

    private class PurchaseValidationConstants {
        static final String ItemTypeInapp = "inapp";
        static final String ItemTypeSubscription = "subs";
        /**
         * Read once when the class loads, so the LLStoreManager.ValidationUrl system property must
         * be set before then to replace the built-in default.
         */
        static final String RequestUrl = System.getProperty("LLStoreManager.ValidationUrl", "https://validation.example/stable/android-inapp-validation");

        /**
         * Field names of the JSON body that getPurchaseValidationPostBody posts to the validation
         * endpoint.
         */
        static final String PostBodyFieldType = "type";
        static final String PostBodyFieldPackageName = "packageName";
        static final String PostBodyFieldProductId = "productId";
        static final String PostBodyFieldToken = "token";
    }
}
