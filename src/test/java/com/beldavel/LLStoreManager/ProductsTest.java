package com.beldavel.LLStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.beldavel.LLActivity.LLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    private StoreEvents store;

    @Before
    public void setUp() {
        Robolectric.buildActivity(LLActivity.class).setup();
        PlayStore.reset();
        PlayStore.addProduct("coins.100", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD",
                "100 Coins", "A pile of coins", "", "");
        store = StoreEvents.register(false);
    }

    @Test
    public void requestProductsAnswersKnownAndUnknownIds() {
        // Each id gets its own answer: true for a known product, false for an unknown one.
        LLStoreManager.LLStoreManagerRequestProducts(new String[]{"coins.100", "unknown.id"});
        store.await("productRequestFinished[coins.100, true]");
        store.await("productRequestFinished[unknown.id, false]");

        assertTrue(LLStoreManager.LLStoreManagerIsAvailableProduct("coins.100"));
        assertEquals("$0.99", LLStoreManager.LLStoreManagerLocalizedPriceProduct("coins.100"));
        assertEquals("USD", LLStoreManager.LLStoreManagerPriceCurrencyCodeProduct("coins.100"));
        assertEquals("100 Coins", LLStoreManager.LLStoreManagerLocalizedTitleProduct("coins.100"));
        assertEquals("A pile of coins", LLStoreManager.LLStoreManagerLocalizedDescriptionProduct("coins.100"));
        // The real price comes from the micros value: 990000 / 1000000 = 0.99, with no currency
        // symbol.
        assertEquals("0.99", LLStoreManager.LLStoreManagerRealPriceProduct("coins.100"));

        assertFalse(LLStoreManager.LLStoreManagerIsAvailableProduct("unknown.id"));
        // An unknown product answers "" for its price and real price, not null.
        assertEquals("", LLStoreManager.LLStoreManagerLocalizedPriceProduct("unknown.id"));
        assertEquals("", LLStoreManager.LLStoreManagerRealPriceProduct("unknown.id"));
    }

    @Test
    public void purchaseFailsWhileUnpaidForAnIdNeverRequestedAndWhileTheStoreIsUnavailable() {
        LLStoreManager.LLStoreManagerRequestProducts(new String[]{"coins.100"});
        store.await("productRequestFinished[coins.100, true]");

        LLStoreManager.LLStoreManagerPurchaseProduct("coins.100");
        store.await("purchaseFailed[coins.100, ]");
        // A purchase of an id that was never requested fails in the same way.
        LLStoreManager.LLStoreManagerPurchaseProduct("never.requested");
        store.await("purchaseFailed[never.requested, ]");

        PlayStore.setAvailable(false);
        LLStoreManager.LLStoreManagerPurchaseProduct("coins.100");
        // With the store unavailable, a third attempt fails too. The count is 2 because the first
        // matching event came from the attempt above.
        StoreEvents.idleUntil(() -> store.count("purchaseFailed[coins.100, ]") == 2);
    }
}
