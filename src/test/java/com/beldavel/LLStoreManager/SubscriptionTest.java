/*
 * Checks trial flags and the JSON records that LLStoreManager builds for owned subscriptions:
 * product id, order id, and purchase and expiration dates in seconds. setUp connects only once per
 * JVM because of the static isConnected flag. All tests therefore share the same products, owned
 * purchases and loaded history, and each later setUp only launches a new activity.
 */
package com.beldavel.LLStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.beldavel.LLActivity.LLActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Owned from the start: sub.a, bought 30 days ago, and sub.c, bought 10 days ago and renewed twice (..2).
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * A day in seconds, since the JSON dates are in seconds.
     */
    private static final long Day = 86400;
    private static final long Week = 7 * Day;
    /**
     * Truncating to whole seconds before converting back to milliseconds lets purchaseDate be
     * compared exactly, with a tolerance of 0.
     */
    private static final long PurchaseA = (System.currentTimeMillis() / 1000 - 30 * Day) * 1000;
    private static final long PurchaseC = (System.currentTimeMillis() / 1000 - 10 * Day) * 1000;
    private static boolean isConnected;

    @Before
    public void setUp() {
        LLActivity activity = Robolectric.buildActivity(LLActivity.class).setup().get();
        // Later tests reuse the state connected by the first, so products and purchases are not
        // added twice.
        if (isConnected) {
            return;
        }
        PlayStore.addProduct("sub.a", BillingClient.SkuType.SUBS, "$1.99", 1990000, "USD", "Weekly A", "A", "P1W", "P3D");
        PlayStore.addProduct("sub.b", BillingClient.SkuType.SUBS, "$1.99", 1990000, "USD", "Weekly B", "B", "P1W", "P3D");
        PlayStore.addProduct("sub.c", BillingClient.SkuType.SUBS, "$1.99", 1990000, "USD", "Weekly C", "C", "P1W", "");
        PlayStore.addProduct("sub.d", BillingClient.SkuType.SUBS, "$9.99", 9990000, "USD", "Monthly D", "D", "P1M", "");
        PlayStore.addOwnedPurchase(activity, "sub.a", "GPA.1111-2222", PurchaseA);
        PlayStore.addOwnedPurchase(activity, "sub.c", "GPA.3333-4444..2", PurchaseC);

        StoreEvents store = StoreEvents.register(false);
        LLStoreManager.LLStoreManagerSetSubscriptionProducts(new String[]{"sub.a", "sub.b", "sub.c", "sub.d"});
        LLStoreManager.LLStoreManagerRequestProducts(new String[]{"sub.a", "sub.b", "sub.c", "sub.d"});
        // The history must be loaded before trial checks, because a product already in the history
        // gets no trial.
        store.await("historyLoaded[true]");
        store.await("productRequestFinished[sub.d, true]");
        isConnected = true;
    }

    private static void assertSubscription(String json, String productId, String orderId, long purchaseMillis, long weeks) throws Exception {
        JSONObject subscription = new JSONObject(json);
        assertEquals(productId, subscription.getString("productID"));
        assertEquals(orderId, subscription.getString("orderID"));
        // Milliseconds divided by 1000. gives the expected seconds; for example, 1700000000000
        // becomes 1700000000.0.
        assertEquals(purchaseMillis / 1000., subscription.getDouble("purchaseDate"), 0);
        // Expected end = purchase + weeks × 604800 s, within one hour. For sub.a that is
        // PurchaseA/1000 + 604800.
        assertEquals(purchaseMillis / 1000. + weeks * Week, subscription.getDouble("expirationDate"), 3600);
    }

    @Test
    public void trialOnlyForASubscriptionWithATrialThatIsNotInTheHistory() {
        // sub.b has a P3D trial and no history, so it has a trial. sub.a has a trial but appears
        // in the history. sub.d has no trial period at all.
        assertTrue(LLStoreManager.LLStoreManagerIsSubscriptionTrial("sub.b"));
        assertFalse(LLStoreManager.LLStoreManagerIsSubscriptionTrial("sub.a"));
        assertFalse(LLStoreManager.LLStoreManagerIsSubscriptionTrial("sub.d"));
    }

    @Test
    public void subscriptionForIdAddsAPeriodForEachRenewal() throws Exception {
        assertSubscription(LLStoreManager.LLStoreManagerSubscriptionForId("GPA.1111"), "sub.a", "GPA.1111-2222", PurchaseA, 1);
        // sub.c is expected to end four weeks after its purchase, against one week for sub.a.
        assertSubscription(LLStoreManager.LLStoreManagerSubscriptionForId("GPA.3333-4444"), "sub.c", "GPA.3333-4444..2", PurchaseC, 4);
        // A prefix that matches no order answers "".
        assertEquals("", LLStoreManager.LLStoreManagerSubscriptionForId("GPA.9999"));
    }

    @Test
    public void subscriptionForDateFindsTheOneWhosePeriodCoversIt() throws Exception {
        // One day after each purchase lies inside its period. sub.a covers 30 to 23 days ago, and
        // sub.c runs from 10 days ago to 18 days ahead, so the two periods do not overlap.
        assertSubscription(LLStoreManager.LLStoreManagerSubscriptionForDate(PurchaseA / 1000. + Day), "sub.a", "GPA.1111-2222", PurchaseA, 1);
        assertSubscription(LLStoreManager.LLStoreManagerSubscriptionForDate(PurchaseC / 1000. + Day), "sub.c", "GPA.3333-4444..2", PurchaseC, 4);
        // Five days before sub.a's purchase, no subscription covers the date.
        assertEquals("", LLStoreManager.LLStoreManagerSubscriptionForDate(PurchaseA / 1000. - 5 * Day));
    }

    @Test
    public void lastSubscriptionIsTheOneWithTheGreatestId() throws Exception {
        // "GPA.3333-4444..2" sorts after "GPA.1111-2222", so sub.c is expected as the last
        // subscription.
        assertSubscription(LLStoreManager.LLStoreManagerLastSubscription(), "sub.c", "GPA.3333-4444..2", PurchaseC, 4);
    }
}
