/*
 * Checks that a purchase is still reported as successful, and still acknowledged, when the
 * validation server cannot be reached. The last number of the success event is 2 here, against the
 * 1 seen with a reachable server in PurchaseTest.
 */
package com.beldavel.LLStoreManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ValidationUnreachableTest {

    @Test
    public void purchaseIsInvalidButStillAcknowledgedWhenTheServerCantBeReached() throws Exception {
        int port;
        // Binding port 0 asks the OS for a free port. Closing the socket right away leaves a port
        // with nothing listening, so the validation request is refused and HttpTask reports -1.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Set before the activity and the manager start, so every validation goes to the dead
        // port.
        System.setProperty("LLStoreManager.ValidationUrl", "http://127.0.0.1:" + port + "/validate");
        Robolectric.buildActivity(LLActivity.class).setup();
        PlayStore.addProduct("noads", BillingClient.SkuType.INAPP, "$2.99", 2990000, "USD", "No ads", "Removes ads", "", "");
        StoreEvents store = StoreEvents.register(false);
        LLStoreManager.LLStoreManagerRequestProducts(new String[]{"noads"});
        store.await("productRequestFinished[noads, true]");

        PlayStore.setPaying(true);
        LLStoreManager.LLStoreManagerPurchaseProduct("noads");
        // The purchase still succeeds; only its last argument changes to 2.
        store.await("purchaseSucceeded[noads, , 1, 2]");
        StoreEvents.idleUntil(() -> StoreEvents.isAcknowledged("noads"));
    }
}
