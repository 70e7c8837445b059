package com.beldavel.LLStoreManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Test
    public void connectsWhenTheStoreBecomesAvailableThenLoadsHistory() throws Exception {
        Robolectric.buildActivity(LLActivity.class).setup();
        PlayStore.setAvailable(false);
        StoreEvents store = StoreEvents.register(false);
        // Short pause before the first looper run, so anything started off the main thread can
        // post its answer first.
        Thread.sleep(50);
        // The condition is already true, so this runs the main looper exactly once and delivers
        // the failed setup answer before the assertion.
        StoreEvents.idleUntil(() -> true);
        assertFalse(LLStoreManager.LLStoreManagerCanMakePurchase());

        PlayStore.setAvailable(true);
        // Nothing here calls the manager again; the event must come from the manager reconnecting
        // on its own.
        store.await("historyLoaded[true]");
        assertTrue(LLStoreManager.LLStoreManagerCanMakePurchase());
    }
}
