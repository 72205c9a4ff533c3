/*
 * Stand-in for Google Play billing's purchase: the product, its type and the purchase token.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String mSku;
    private final String mSkuType;
    private final String mPurchaseToken;

    /**
     * The library parses a purchase from its JSON and signature; this stub takes the fields
     * directly.
     */
    Purchase(String sku, String skuType, String purchaseToken) {
        mSku = sku;
        mSkuType = skuType;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    String getSkuType() {
        return mSkuType;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchases;

        PurchasesResult(List<Purchase> purchases) {
            mPurchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
