/*
 * Checks that an owned subscription is kept and can be read back when the store is unavailable.
 * The subscription is bought after the product details are loaded. Right after LoadOwnedSubs, with
 * no looper run, nothing is reported yet. Once the store is made unavailable, another
 * LoadOwnedSubs call answers at once with the stored record.
 */
package com.beldavel.LLStoreManager;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.beldavel.LLActivity.LLActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionCacheTest {

    @Test
    public void ownedSubscriptionIsCachedAndReadBackWhenTheStoreFails() throws Exception {
        LLActivity activity = Robolectric.buildActivity(LLActivity.class).setup().get();
        PlayStore.addProduct("sub.month", BillingClient.SkuType.SUBS, "$4.99", 4990000, "USD", "Monthly", "Everything", "P1M", "");
        StoreEvents store = StoreEvents.register(false);
        LLStoreManager.LLStoreManagerSetSubscriptionProducts(new String[]{"sub.month"});
        // The first load runs before anything is owned.
        LLStoreManager.LLStoreManagerLoadOwnedSubs();
        LLStoreManager.LLStoreManagerRequestProducts(new String[]{"sub.month"});
        store.await("productRequestFinished[sub.month, true]");

        PlayStore.addOwnedPurchase(activity, "sub.month", "GPA.5555-6666", System.currentTimeMillis());
        LLStoreManager.LLStoreManagerLoadOwnedSubs();
        // Lookup is by order-id prefix: "GPA.5555" is expected to find the order "GPA.5555-6666".
        assertEquals("", LLStoreManager.LLStoreManagerSubscriptionForId("GPA.5555"));
        assertEquals("", LLStoreManager.LLStoreManagerLastSubscription());

        PlayStore.setAvailable(false);
        // With the store unavailable, this load can only use what was stored on the earlier load;
        // the results are read right after without running the looper.
        LLStoreManager.LLStoreManagerLoadOwnedSubs();
        String subscription = LLStoreManager.LLStoreManagerSubscriptionForId("GPA.5555");
        assertEquals("GPA.5555-6666", new JSONObject(subscription).getString("orderID"));
        // With a single stored subscription, the last subscription is that same record.
        assertEquals(subscription, LLStoreManager.LLStoreManagerLastSubscription());
    }
}
