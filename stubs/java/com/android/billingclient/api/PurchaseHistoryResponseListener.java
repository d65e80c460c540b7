// Stand-in for Play Billing's PurchaseHistoryResponseListener, because the Play Billing library
// can't be had here. Called directly by the stand-in BillingClient.queryPurchaseHistoryAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords);
}
