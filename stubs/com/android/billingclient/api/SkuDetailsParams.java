// Stand-in for Google Play Billing (billing client 4.x API), a billing service that is not rebuilt here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> skusList = new ArrayList<>();
    private String skuType;

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skusList = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        /**
         * Nothing is checked here, unlike the library's build, which throws
         * IllegalArgumentException when the type or SKU list was not set.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
