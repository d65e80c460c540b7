// Stand-in for Play Billing's PurchaseHistoryRecord, because the Play Billing library can't be had
// here. The app only names the type; the stand-in history is always empty, so none is ever made.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private PurchaseHistoryRecord() {
    }
}
