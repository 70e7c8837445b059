package com.beldavel.LLStoreManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import validation.ValidationServer;

// The example: the engine's part, run under Robolectric by `mvn -q test -Dtest=StoreExample`. It prints what the
// callbacks hear and what LLStoreManager answers; the store stand-in is unpaid, so the purchase fails.
@RunWith(RobolectricTestRunner.class)
public class StoreExample {

    @Test
    public void run() throws Exception {
        ValidationServer server = ValidationServer.start();
        // Setting this property before any purchase sends the validation requests to the server
        // started here.
        System.setProperty("LLStoreManager.ValidationUrl", server.getUrl());
        Robolectric.buildActivity(LLActivity.class).setup();
        PlayStore.addProduct("coins.100", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD", "100 Coins", "A pile of coins", "", "");
        // P1M is an ISO-8601 period of one month; P3D is a three-day trial.
        PlayStore.addProduct("vip.month", BillingClient.SkuType.SUBS, "$4.99", 4990000, "USD", "VIP", "Monthly VIP pass", "P1M", "P3D");

        StoreEvents store = StoreEvents.register(true);
        // Product kinds are set before the request, so the manager knows which ids to treat as
        // consumable and which as subscriptions.
        LLStoreManager.LLStoreManagerSetConsumableProducts(new String[]{"coins.100"});
        LLStoreManager.LLStoreManagerSetSubscriptionProducts(new String[]{"vip.month"});
        String[] products = {"coins.100", "vip.month", "gems.999"};
        LLStoreManager.LLStoreManagerRequestProducts(products);
        // Waits for one answer per id, true or false, since the unknown gems.999 still gets an
        // answer.
        StoreEvents.idleUntil(() -> store.events.stream().filter(e -> e.startsWith("productRequestFinished")).count() == products.length);
        for (String id : products) {
            // For gems.999 the getters answer "", so its line shows only the id and separators.
            System.out.println(id + ": " + LLStoreManager.LLStoreManagerLocalizedTitleProduct(id) + ", "
                    + LLStoreManager.LLStoreManagerLocalizedPriceProduct(id) + " "
                    + LLStoreManager.LLStoreManagerPriceCurrencyCodeProduct(id));
        }

        LLStoreManager.LLStoreManagerPurchaseProduct("coins.100");
        store.await("purchaseFailed[coins.100, ]");
        LLStoreManager.LLStoreManagerRestorePurchases();
        // Accepts either outcome of the restore; only its arrival is awaited.
        StoreEvents.idleUntil(() -> store.events.stream().anyMatch(e -> e.startsWith("restoreComplete")));
        server.stop();
    }
}
