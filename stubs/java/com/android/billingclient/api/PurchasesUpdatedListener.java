// Stand-in for Play Billing's PurchasesUpdatedListener, because the Play Billing library can't be
// had here. The stand-in BillingClient calls it from launchBillingFlow (USER_CANCELED, null list)
// and from its test hook reportPurchasesUpdated (OK).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
