/*
 * Stand-in for Google Play billing's purchase flow parameters: the product and its type.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private final String mSku;
    private final String mSkuType;

    private BillingFlowParams(String sku, String skuType) {
        mSku = sku;
        mSkuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Package-private in this stub; the library's getter is public.
     */
    String getSku() {
        return mSku;
    }

    String getSkuType() {
        return mSkuType;
    }

    public static final class Builder {
        private String mSku;
        private String mSkuType;

        public Builder setSku(String sku) {
            mSku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            mSkuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mSku, mSkuType);
        }
    }
}
