// Stand-in for Play Billing's ProductDetailsResponseListener, because the Play Billing library
// can't be had here. Called directly by the stand-in BillingClient.queryProductDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
