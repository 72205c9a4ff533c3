/*
 * Connects the native game to Google Play Billing, IronSource interstitials and banners, the store
 * page and Kochava events. onCreate must run first: it builds the billing client with this
 * activity as purchase listener and configures Kochava, whose attribution updates go to
 * trackKochavaAttribution. The purchase starters record the coin reward of consumable products in
 * mPendingCoins, and onPurchasesUpdated uses that map to route each result to the subscription,
 * coin or category handler. Calls into the native game go through runOnGLThread, while banner
 * views and mBanner change only inside runOnUiThread runnables.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.randomlogicgames.crossword.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity: store, ads, rating and Kochava for the native game.
 */
public class AppActivity extends GameActivity implements PurchasesUpdatedListener {

    /**
     * Built in onCreate; every store method dereferences it, so none of them may run before
     * onCreate.
     */
    private BillingClient mBillingClient;

    /**
     * Coins granted by each consumable product whose purchase is under way. The purchase result
     * is routed by its product id: the subscription, one of these, or else a category.
     */
    private final Map<String, Integer> mPendingCoins = new HashMap<String, Integer>();
    /**
     * Filled by setRemoteIAPIds; restorePurchases reports only owned products listed here, so
     * before any ids arrive it reports an empty array.
     */
    private final List<String> mRemoteIAPIds = new ArrayList<String>();

    /**
     * Non-null exactly while a banner sits in adContainer; it keeps showBannerAd from adding a
     * second one and tells hideBannerAd what to remove.
     */
    private IronSourceBannerLayout mBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();

        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid(getString(R.string.kochava_app_guid))
                .setAttributionUpdateListener(new AttributionUpdateListener() {
                    @Override
                    public void onAttributionUpdated(String attribution) {
                        trackKochavaAttribution(attribution);
                    }
                }));
    }

    //
    // Store
    //

    private void launchPurchase(String productId, String skuType) {
        // Only starts the flow; success, failure and cancel all arrive later in
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setSku(productId)
                .setType(skuType)
                .build());
    }

    @Override
    public void startPurchaseCoins(int coinNum, String productId) {
        // The amount comes from SKUS_COINS by coinNum and is stored before the flow starts so the
        // result can find it; starting the same product again overwrites the earlier amount.
        mPendingCoins.put(productId, SKUS_COINS.get(coinNum));
        launchPurchase(productId, BillingClient.SkuType.INAPP);
    }

    @Override
    public void startPurchase(String productId, String coinsReward) {
        // coinsReward must be a decimal integer such as "250"; anything else throws
        // NumberFormatException and no flow starts.
        mPendingCoins.put(productId, Integer.parseInt(coinsReward));
        launchPurchase(productId, BillingClient.SkuType.INAPP);
    }

    @Override
    public void startPurchaseCategory(String productId) {
        // No pending coins are recorded, so a successful result falls through to the category
        // branch of onPurchasesUpdated.
        launchPurchase(productId, BillingClient.SkuType.INAPP);
    }

    @Override
    public void startPurchaseSubscription(boolean force) {
        launchPurchase(getString(R.string.subscription_product_id), BillingClient.SkuType.SUBS);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A failed or cancelled purchase grants nothing.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            String productId = purchase.getSku();
            // The checks run in this order: subscription id, then a product with pending coins,
            // and every other id is treated as a category.
            if (productId.equals(getString(R.string.subscription_product_id))) {
                handlePurchaseSubscriptionComplete();
            } else if (mPendingCoins.containsKey(productId)) {
                // Removing the entry makes each start grant once: after startPurchase("p", "250")
                // a successful result takes 250 here and leaves no entry for p.
                final int coins = mPendingCoins.remove(productId);
                // Consumed so the pack can be bought again; the coins follow the consumption.
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        // Coins are granted only if consumption succeeds; on a failed consume
                        // nothing is granted and no pending entry remains for this product.
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            handlePurchaseComplete(coins);
                        }
                    }
                });
            } else {
                handlePurchaseCategoryComplete(productId);
            }
        }
    }

    @Override
    public void setRemoteIAPIds(String remoteIAPIds) {
        try {
            // Parsing happens before clear, so malformed JSON keeps the previous list; ["a","b"]
            // replaces it with a and b.
            JSONArray ids = new JSONArray(remoteIAPIds);
            mRemoteIAPIds.clear();
            for (int i = 0; i < ids.length(); i++) {
                mRemoteIAPIds.add(ids.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restorePurchases() {
        JSONArray restored = new JSONArray();
        // queryPurchases answers synchronously; with owned a and c and remote ids [a, b], the game
        // receives ["a"].
        for (Purchase purchase : mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            if (mRemoteIAPIds.contains(purchase.getSku())) {
                restored.put(purchase.getSku());
            }
        }
        handleRestorePurchaseComplete(restored.toString());
    }

    @Override
    public void checkSubscriptions() {
        // Any listed subscription purchase counts as subscribed; its product id is not checked.
        final boolean isSubscribed = !mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().isEmpty();
        // JNIHelper callbacks into the native game are made on the GL thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIHelper.onSubscriptionStatusChanged(isSubscribed);
            }
        });
    }

    //
    // Ads
    //

    @Override
    public void initIronSourceAd() {
        super.initIronSourceAd();

        IronSource.init(this, getString(R.string.ironsource_key), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
        // Opening records a view and closing requests the next ad, so two shows leave three loads
        // in AdsTest: the initial one plus one per close.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdOpened() {
                trackInterstitialAdView();
            }

            @Override
            public void onInterstitialAdClosed() {
                IronSource.loadInterstitial();
            }
        });
        IronSource.loadInterstitial();
    }

    @Override
    public void showFullscreenAd() {
        // When no ad is loaded the call does nothing; the request is not kept for later.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    @Override
    public void showBannerAd() {
        // Views and mBanner are touched only on the UI thread, which also orders show and hide
        // calls.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBanner != null) {
                    return;
                }
                final IronSourceBannerLayout banner = IronSource.createBanner(AppActivity.this, ISBannerSize.BANNER);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adContainer.addView(banner, lp);
                banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                        // The coordinates are read here, relative to adContainer, and passed as
                        // plain ints so the GL runnable never touches the view.
                        final int x = banner.getLeft();
                        final int y = banner.getTop();
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                JNIHelper.onBannerAdLoaded(x, y);
                            }
                        });
                    }
                });
                IronSource.loadBanner(banner);
                // Set right after the load request, so hideBannerAd can remove a banner that has
                // not loaded yet.
                mBanner = banner;
            }
        });
    }

    @Override
    public void hideBannerAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBanner != null) {
                    IronSource.destroyBanner(mBanner);
                    adContainer.removeView(mBanner);
                    mBanner = null;
                }
            }
        });
    }

    @Override
    public void rateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    //
    // Kochava
    //

    @Override
    public void trackKochavaEvent(String event) {
        Tracker.sendEvent(event, "");
    }

    @Override
    public void trackKochavaCategoryComplete(String category, boolean isSponsored) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("Category Name", category);
        data.put("Sponsored", isSponsored);
        // The map becomes a JSON object with a boolean Sponsored value: ("Animals", true) is sent
        // as {"Category Name":"Animals","Sponsored":true}.
        Tracker.sendEvent("Category Completed", new JSONObject(data).toString());
    }
}
