// Stand-in for Play Billing's PurchasesResponseListener, because the Play Billing library can't be
// had here. Called directly by the stand-in BillingClient.queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
