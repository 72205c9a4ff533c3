/*
 * Stand-in for Google Play's billing library: no store is reached. The store account answers
 * unpaid, so every purchase comes back cancelled and nothing is owned; nothing here switches it
 * to paid. Only the tests' own helper, in this package under src/test/java, sets the package-private
 * paid flag; then a purchase succeeds and stays owned, and cannot be bought again, until it is
 * consumed. Purchases are recorded in the log under the tag "BillingClient".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    private static final String TAG = "BillingClient";

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    static boolean sAccountPaid;
    static final List<Purchase> sOwned = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!sAccountPaid) {
            Log.i(TAG, "launchBillingFlow " + params.getSku() + " cancelled");
            mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
        for (Purchase owned : sOwned) {
            if (owned.getSku().equals(params.getSku())) {
                Log.i(TAG, "launchBillingFlow " + params.getSku() + " already owned");
                mListener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        Purchase purchase = new Purchase(params.getSku(), params.getSkuType(), UUID.randomUUID().toString());
        sOwned.add(purchase);
        Log.i(TAG, "launchBillingFlow " + params.getSku() + " purchased");
        mListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sOwned) {
            if (purchase.getSkuType().equals(skuType)) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(owned);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                sOwned.remove(purchase);
                Log.i(TAG, "consume " + purchase.getSku());
                listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
