// Stand-in for the Google Play Billing library 2.x, which no registry here serves: only what LLStoreManager calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
