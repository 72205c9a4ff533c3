/*
 * Checks the ad, rating and Kochava paths of AppActivity by calling JNIHelper entry points on a
 * Robolectric-built activity and comparing the entries Logs holds for each SDK tag. Each test
 * builds its own activity through setup, so the onCreate configuration runs first.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ironsource.mediationsdk.IronSource;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void fullscreenAdIsTrackedAndTheNextOneLoaded() {
        Robolectric.buildActivity(AppActivity.class).setup();

        JNIHelper.showFullscreenAd();
        JNIHelper.showFullscreenAd();

        // Two shows give three interstitial loads: the first from initIronSourceAd and one after
        // each close.
        assertEquals(2, Logs.of("IronSource", "showInterstitial").size());
        assertEquals(3, Logs.of("IronSource", "loadInterstitial true").size());
        assertEquals(2, Logs.of("DDNA", "recordEvent interstitialAdView").size());
    }

    @Test
    public void bannerIsShownInTheAdContainerWithItsPositionAndHidden() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        JNIHelper.showBannerAd();
        // showBannerAd works inside runOnUiThread and the position reaches the game via
        // runOnGLThread, so time is idled before the container is read.
        Logs.idle(100);
        View banner = activity.adContainer.getChildAt(0);
        assertTrue(banner.getTop() > 0);
        // The reported coordinates must equal the banner view's left and top, as captured in its
        // loaded callback.
        assertEquals(Arrays.asList("onBannerAdLoaded " + banner.getLeft() + " " + banner.getTop()), Logs.of("JNIHelper"));

        JNIHelper.hideBaneerAd();
        // Hiding removes the banner view, leaving the container empty.
        assertEquals(0, activity.adContainer.getChildCount());
    }

    @Test
    public void rewardedVideoGivesThePlacementsCoinsOnResume() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // With these placements, watchVideoAd(0) is expected to give 25 coins and watchVideoAd(1)
        // a reward with no coins field, each delivered only after a pause and resume.
        IronSource.setRewardedVideoPlacement("DefaultRewardedVideo", 25);
        IronSource.setRewardedVideoPlacement("ExposeALetter", 1);

        assertTrue(JNIHelper.isVideoReady(0));
        // isVideoReady answers per index: 0 ready, 6 not.
        assertFalse(JNIHelper.isVideoReady(6));
        JNIHelper.watchVideoAd(0);
        controller.pause().resume();
        Logs.idle(500);
        JNIHelper.watchVideoAd(1);
        controller.pause().resume();
        Logs.idle(500);

        assertEquals(Arrays.asList("onGiveMoreCoins {\"type\":\"watch-video\",\"coins\":25}",
                "onGiveMoreCoins {\"type\":\"watch-video\"}"), Logs.of("JNIHelper"));
    }

    @Test
    public void rateAppOpensTheStorePage() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        JNIHelper.onRateApp();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.randomlogicgames.crossword", intent.getDataString());
    }

    @Test
    public void kochavaEventsAreSent() {
        Robolectric.buildActivity(AppActivity.class).setup();

        JNIHelper.trackEvent("10_PUZZLES_COMPLETED");
        JNIHelper.trackTutorialComplete(1);
        JNIHelper.trackCategoryComplete("Animals", true, 3, 120);

        // The Kochava log starts with the configure call from onCreate; plain events carry empty
        // data, and the tutorial with step 1 becomes "Tutorial Complete".
        assertEquals(Arrays.asList("configure kochava-app-guid", "sendEvent 10_PUZZLES_COMPLETED ",
                "sendEvent Tutorial Complete ",
                "sendEvent Category Completed {\"Category Name\":\"Animals\",\"Sponsored\":true}"), Logs.of("Kochava"));
    }
}
