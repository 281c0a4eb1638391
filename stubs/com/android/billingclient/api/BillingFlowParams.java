// Stand-in for Google Play Billing (billing client 4.x API), a billing service that is not rebuilt here.
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails details) {
            params.skuDetails = details;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
