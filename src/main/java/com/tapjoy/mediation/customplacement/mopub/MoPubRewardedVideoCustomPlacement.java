/*
 * Bridges a Tapjoy custom placement to MoPub rewarded video. A request stores the activity,
 * listener and ad unit ID, then initializes MoPub, registers this object as its rewarded-video
 * listener and starts a load on the main thread. MoPub's callbacks are then relayed to the stored
 * Tapjoy listener as load, failure, shown, dismiss and reward events. showContent uses the stored
 * ad unit ID, so it depends on an earlier request. The listener is registered through MoPub's
 * static API, so the instance that requested most recently receives the callbacks.
 */
package com.tapjoy.mediation.customplacement.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.tapjoy.TapjoyErrorMessage;
import com.tapjoy.TapjoyLog;
import com.tapjoy.mediation.TJCustomPlacement;
import com.tapjoy.mediation.TJCustomPlacementListener;

import java.util.Set;

public class MoPubRewardedVideoCustomPlacement implements MoPubRewardedVideoListener, TJCustomPlacement
{
    private static final String TAG = "MoPubRewardedVideoCustomPlacement";

    /**
     * Bundle key whose string value is used as the MoPub ad unit ID for both loading and showing.
     */
    public static final String AD_UNIT_ID_KEY = "adUnitID";

    /**
     * TapjoyListener used to report custom placement events.
     */
    private TJCustomPlacementListener tapjoyListener;
    /**
     * The activity, listener and ad unit ID are overwritten on every request and read later by the
     * posted runnable, by showContent and by the callbacks.
     */
    private Activity activity;
    private String videoId;

    static
    {
        TapjoyLog.i(TAG, "Class initialized with  version 5.0.0");
    }

    /**
     * Request a MoPub rewarded video for the ad unit given in the extras.
     * The context must be an activity.
     */
    @Override
    public void requestContentWithCustomPlacementParams(Context context, final TJCustomPlacementListener notifier, Bundle data)
    {
        TapjoyLog.i(TAG, "Requesting content for custom placement class: " + TAG);

        if (context instanceof Activity) {
            activity = (Activity) context;
            this.tapjoyListener = notifier;
            videoId = data.getString(AD_UNIT_ID_KEY);

            Runnable mainRunnable = new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideos.initializeRewardedVideo(activity);
                    MoPubRewardedVideos.setRewardedVideoListener(MoPubRewardedVideoCustomPlacement.this);
                    MoPubRewardedVideos.loadRewardedVideo(videoId, new TapjoyMediationSettings());
                }
            };

            // MoPub setup runs at once when already on the main thread; otherwise it is posted to
            // the context's main looper, so the request may return before loading starts.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                mainRunnable.run();
            } else {
                Handler uiHandler = new Handler(context.getMainLooper());
                uiHandler.post(mainRunnable);
            }
        }
        else {
            TapjoyLog.e(TAG, new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.SDK_ERROR, "Creation of MoPub rewarded video failed"));
            // A context that is not an activity fails at once through the given notifier, and
            // nothing is stored.
            notifier.onCustomPlacementFailure(new Error(TAG + "Cannot construct ad unit. Context was not an activity."));
        }
    }

    /**
     * Show the content for the custom placement.
     */
    @Override
    public void showContent()
    {
        TapjoyLog.i(TAG, "Showing content for custom placement class: " + TAG);
        MoPubRewardedVideos.showRewardedVideo(videoId);
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        TapjoyLog.i(TAG, "MoPub rewarded video load succeeded");
        tapjoyListener.onCustomPlacementLoad();
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        TapjoyLog.e(TAG, new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.SDK_ERROR,  "MoPub rewarded video failed to load"));
        // The MoPub error code is placed in the Error message text.
        tapjoyListener.onCustomPlacementFailure(new Error("MoPub onRewardedVideoLoadFailure: " + errorCode));
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        TapjoyLog.i(TAG, "MoPub rewarded video started");
        tapjoyListener.onCustomPlacementContentShown();
    }

    /**
     * Playback errors are not relayed, so Tapjoy receives no failure or dismiss event from this
     * path.
     */
    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        //no-op
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        TapjoyLog.i(TAG, "MoPub rewarded video closed");
        tapjoyListener.onCustomPlacementContentDismiss();
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        TapjoyLog.i(TAG, "MoPub rewarded video completed with reward: " + reward.getLabel() + ", amount:" + reward.getAmount());
        // The reward label and amount are passed through unchanged, and adUnitIds is not
        // consulted.
        tapjoyListener.onCustomPlacementReward(reward.getLabel(), reward.getAmount());
    }

    /**
     * We need an empty MediationSettings for our MoPub requests.
     */
    public static final class TapjoyMediationSettings implements MediationSettings {
    }
}
