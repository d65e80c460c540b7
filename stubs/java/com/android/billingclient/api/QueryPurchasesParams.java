// Stand-in for Play Billing's QueryPurchasesParams, because the Play Billing library can't be had here.
// The stand-in BillingClient.queryPurchasesAsync always answers an empty list, so the type is accepted and dropped.
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
