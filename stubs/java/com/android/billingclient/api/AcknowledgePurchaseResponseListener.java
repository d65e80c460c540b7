// Stand-in for Play Billing's AcknowledgePurchaseResponseListener, because the Play Billing library
// can't be had here. Called directly by the stand-in BillingClient.acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
