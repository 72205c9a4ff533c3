/*
 * Stand-in for the IronSource mediation SDK: no ad network is reached. Each ad unit works once it
 * is initialised; a rewarded video plays at once for a placement that a test or run configures
 * with setRewardedVideoPlacement, as the IronSource dashboard would. Calls are recorded in the log
 * under the tag "IronSource".
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class IronSource {

    private static final String TAG = "IronSource";

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final Set<AD_UNIT> sAdUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final Map<String, Placement> sPlacements = new HashMap<>();
    private static RewardedVideoListener sRewardedVideoListener;
    private static InterstitialListener sInterstitialListener;
    private static boolean sInterstitialReady;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        sAdUnits.addAll(Arrays.asList(adUnits));
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    /**
     * Configures a rewarded video placement and its reward.
     */
    public static void setRewardedVideoPlacement(String placementName, int rewardAmount) {
        sPlacements.put(placementName, new Placement(rewardAmount));
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return sAdUnits.contains(AD_UNIT.REWARDED_VIDEO);
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return sPlacements.get(placementName);
    }

    public static void showRewardedVideo(String placementName) {
        Log.i(TAG, "showRewardedVideo " + placementName);
        Placement placement = sPlacements.get(placementName);
        if (placement == null) {
            sRewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(524, "No placement " + placementName));
            return;
        }
        // Unlike the SDK, which reports these asynchronously and may deliver the reward after the
        // close, these three callbacks run synchronously inside the call, in this order.
        sRewardedVideoListener.onRewardedVideoAdOpened();
        sRewardedVideoListener.onRewardedVideoAdRewarded(placement);
        sRewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    /**
     * The SDK loads asynchronously and answers with onInterstitialAdReady or a load failure; here
     * the flag is set at once and no listener is called.
     */
    public static void loadInterstitial() {
        sInterstitialReady = sAdUnits.contains(AD_UNIT.INTERSTITIAL);
        Log.i(TAG, "loadInterstitial " + sInterstitialReady);
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static void showInterstitial() {
        Log.i(TAG, "showInterstitial");
        sInterstitialReady = false;
        sInterstitialListener.onInterstitialAdOpened();
        sInterstitialListener.onInterstitialAdClosed();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * The banner is loaded once it has been laid out where it is shown.
     */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        Log.i(TAG, "loadBanner");
        banner.post(new Runnable() {
            @Override
            public void run() {
                banner.getBannerListener().onBannerAdLoaded();
            }
        });
    }

    /**
     * Only logs; the SDK destroys the banner.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        Log.i(TAG, "destroyBanner");
    }
}
