// Stand-in for Play Billing's ProductDetails, because the Play Billing library can't be had here.
// It holds only the product id and type that were asked for in queryProductDetailsAsync.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
