package com.beldavel.LLStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.beldavel.LLActivity.LLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import validation.ValidationServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Static, so the server is started once and reused by every test in this class.
     */
    private static ValidationServer server;

    private ActivityController<LLActivity> controller;
    private StoreEvents store;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = ValidationServer.start();
            // Setting this property before any purchase sends the validation requests to the local
            // server.
            System.setProperty("LLStoreManager.ValidationUrl", server.getUrl());
        }
        controller = Robolectric.buildActivity(LLActivity.class).setup();
        PlayStore.reset();
        PlayStore.addProduct("noads", BillingClient.SkuType.INAPP, "$2.99", 2990000, "USD", "No ads", "Removes ads", "", "");
        PlayStore.addProduct("skin.gold", BillingClient.SkuType.INAPP, "$1.99", 1990000, "USD", "Gold skin", "A gold skin", "", "");
        PlayStore.addProduct("coins", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD", "Coins", "A pile of coins", "", "");
        // Marking coins as consumable makes the manager consume it after purchase, which is what
        // lets it be bought again.
        LLStoreManager.LLStoreManagerSetConsumableProducts(new String[]{"coins"});
        store = StoreEvents.register(false);
        // skin.gold is not requested; it only appears as an already-owned purchase in the restore
        // and resume tests.
        LLStoreManager.LLStoreManagerRequestProducts(new String[]{"noads", "coins"});
        store.await("productRequestFinished[coins, true]");
    }

    @Test
    public void paidPurchaseIsValidatedAndAcknowledgedWithThePayload() {
        // This payload is expected to reach the acknowledgement; the check near the end finds it
        // in the owned purchase's JSON.
        LLStoreManager.LLStoreManagerSetDeveloperPayload("player-7");
        PlayStore.setPaying(true);
        LLStoreManager.LLStoreManagerPurchaseProduct("noads");
        Purchase bought = PlayStore.getOwnedPurchase("noads");
        store.await("purchaseSucceeded[noads, , 1, 1]");

        // Acknowledgement follows validation asynchronously, so the looper must run after the
        // success event before it is checked.
        StoreEvents.idleUntil(() -> StoreEvents.isAcknowledged("noads"));
        assertTrue(PlayStore.getOwnedPurchase("noads").getOriginalJson().contains("\"developerPayload\":\"player-7\""));
        assertEquals(bought.getPurchaseToken(), LLStoreManager.LLStoreManagerGetPurchaseToken("noads"));
        assertEquals(bought.getOriginalJson(), LLStoreManager.LLStoreManagerGetPurchaseData("noads"));
        assertEquals(bought.getSignature(), LLStoreManager.LLStoreManagerGetPurchaseSignature("noads"));
        // Getters for a product that was never bought answer "" rather than null.
        assertEquals("", LLStoreManager.LLStoreManagerGetPurchaseToken("never.bought"));
        assertEquals("", LLStoreManager.LLStoreManagerGetPurchaseData("never.bought"));
        assertEquals("", LLStoreManager.LLStoreManagerGetPurchaseSignature("never.bought"));
    }

    @Test
    public void consumablePurchaseIsConsumedAndCanBeBoughtAgain() {
        PlayStore.setPaying(true);
        LLStoreManager.LLStoreManagerPurchaseProduct("coins");
        store.await("purchaseSucceeded[coins, , 1, 1]");
        // A consumed purchase is no longer owned, which frees the product for the second purchase.
        StoreEvents.idleUntil(() -> PlayStore.getOwnedPurchase("coins") == null);

        LLStoreManager.LLStoreManagerPurchaseProduct("coins");
        // The count reaches 2 only if the second purchase of the same product also succeeds.
        StoreEvents.idleUntil(() -> store.count("purchaseSucceeded[coins, , 1, 1]") == 2);
    }

    @Test
    public void buyingAnOwnedProductIsARePurchase() {
        PlayStore.setPaying(true);
        LLStoreManager.LLStoreManagerPurchaseProduct("noads");
        store.await("purchaseSucceeded[noads, , 1, 1]");

        LLStoreManager.LLStoreManagerPurchaseProduct("noads");
        // Buying an already owned product is reported as success, with the third argument 2
        // instead of 1.
        store.await("purchaseSucceeded[noads, , 2, 1]");
    }

    @Test
    public void restoreValidatesEachOwnedPurchaseThenCompletes() {
        PlayStore.addOwnedPurchase(controller.get(), "noads", "GPA.1000-0000-0000-00001", System.currentTimeMillis());
        PlayStore.addOwnedPurchase(controller.get(), "skin.gold", "GPA.1000-0000-0000-00002", System.currentTimeMillis());
        LLStoreManager.LLStoreManagerRestorePurchases();
        store.await("restoreComplete[true]");

        int completed = store.events.indexOf("restoreComplete[true]");
        // Each restored purchase must be reported before restoreComplete, with the third argument
        // 3.
        assertTrue(store.events.indexOf("purchaseSucceeded[noads, , 3, 1]") < completed);
        assertTrue(store.events.indexOf("purchaseSucceeded[skin.gold, , 3, 1]") < completed);
        StoreEvents.idleUntil(() -> StoreEvents.isAcknowledged("noads") && StoreEvents.isAcknowledged("skin.gold"));
    }

    @Test
    public void restoreCompletesWithNothingOwnedAndFailsWhileTheStoreIsUnavailable() {
        LLStoreManager.LLStoreManagerRestorePurchases();
        // Restoring with nothing owned still completes with true.
        store.await("restoreComplete[true]");

        PlayStore.setAvailable(false);
        LLStoreManager.LLStoreManagerRestorePurchases();
        // With the store unavailable, the restore reports false instead of not answering.
        store.await("restoreComplete[false]");
    }

    @Test
    public void resumeSeesAPurchaseMadeWhilePaused() {
        // The purchase is made while the activity is paused, so only the resume can bring it to
        // the manager.
        controller.pause();
        Purchase purchase = PlayStore.addOwnedPurchase(controller.get(), "skin.gold", "GPA.2000-0000-0000-00001", System.currentTimeMillis());
        controller.resume();

        assertEquals(purchase.getPurchaseToken(), LLStoreManager.LLStoreManagerGetPurchaseToken("skin.gold"));
        StoreEvents.idleUntil(() -> StoreEvents.isAcknowledged("skin.gold"));
    }
}
