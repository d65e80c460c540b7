// Stand-in for Play Billing's BillingClientStateListener, because the Play Billing library can't be
// had here. The stand-in BillingClient calls onBillingSetupFinished directly from startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
