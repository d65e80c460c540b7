// Stand-in for Play Billing's ProductDetails, because the Play Billing library can't be had here.
// The app only keeps and hands these on; queryProductDetailsAsync makes one per product asked for.
package com.android.billingclient.api;

public final class ProductDetails {

    ProductDetails() {
    }
}
