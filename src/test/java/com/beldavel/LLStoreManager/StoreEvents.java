/*
 * Test helper that registers LLStoreManager's callbacks, records each call as a name followed by
 * Arrays.toString of its arguments, and drives Robolectric's main looper until an expected event
 * or condition appears. Tests call register after launching LLActivity, then wait with await or
 * idleUntil. Callbacks only run while idleUntil idles the looper, so a test that never waits sees
 * no events.
 */
package com.beldavel.LLStoreManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

// Registers the engine's five callbacks and keeps what they hear, as "purchaseSucceeded[noads, , 1, 1]".
final class StoreEvents {

    /**
     * A copy-on-write list lets tests stream or search the list while callbacks are adding to it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    private final boolean print;

    private StoreEvents(boolean print) {
        this.print = print;
    }

    static StoreEvents register(boolean print) {
        StoreEvents store = new StoreEvents(print);
        LLStoreManager.LLStoreManagerRegisterCallbacks(
                args -> store.add("productRequestFinished", args),
                args -> store.add("purchaseSucceeded", args),
                args -> store.add("purchaseFailed", args),
                args -> store.add("restoreComplete", args),
                args -> store.add("historyLoaded", args));
        return store;
    }

    private void add(String name, Object[] args) {
        // For example, the arguments {"noads", "", 1, 1} become "purchaseSucceeded[noads, , 1,
        // 1]"; an empty string shows as nothing between two commas.
        String event = name + Arrays.toString(args);
        events.add(event);
        if (print) {
            System.out.println(event);
        }
    }

    void await(String event) {
        // Needs an exact string match, and fails the test after the 10-second limit in idleUntil.
        idleUntil(() -> events.contains(event));
    }

    long count(String event) {
        // Counts repeats. Two identical purchase failures give 2, which lets tests tell the first
        // answer from a later one.
        return events.stream().filter(event::equals).count();
    }

    // Whether the Play Store stand-in holds an acknowledged purchase of this product.
    static boolean isAcknowledged(String sku) {
        Purchase purchase = PlayStore.getOwnedPurchase(sku);
        // A product that is not owned counts as not acknowledged.
        return (purchase != null) && purchase.isAcknowledged();
    }

    // Runs the main Looper, where the store, HttpTask and the callbacks answer, until the condition holds.
    static void idleUntil(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, enough for validation requests to a local server.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task now due on the main looper, including tasks posted while idling,
            // such as BillingClient answers and HttpTask results.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked only after idling, so a condition that is already true still runs the looper
            // once.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out");
            }
            try {
                // Sleeping gives background threads, such as an HttpTask's, time to finish and
                // post their result before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
