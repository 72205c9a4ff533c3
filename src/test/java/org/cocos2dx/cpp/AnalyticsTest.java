/*
 * Checks how AppActivity forwards analytics calls made through JNIHelper: the exact DDNA records
 * and engagement requests, Facebook and Answers events, engagement responses and image-message
 * buttons, opened push notifications, notification switches and install-referrer broadcasts. Each
 * test builds the activity with Robolectric and compares the entries Logs holds for a tag, so
 * field names, field order and derived values are all pinned.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.ImageMessageActivity;
import com.deltadna.android.sdk.notifications.EventReceiver;
import com.deltadna.android.sdk.notifications.NotificationInfo;
import com.deltadna.android.sdk.notifications.PushMessage;
import com.kochava.base.Tracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void trackingReachesDDNAFacebookAndAnswers() {
        Robolectric.buildActivity(AppActivity.class).setup();

        JNIHelper.onGameStarted(40);
        JNIHelper.trackCategoryUnlock("Animals", "In App Purchase", true, 5, 40);
        JNIHelper.trackHintUsed(2, 3, "Animals", false, -1, "Q1", "2026-12-17", 35);
        JNIHelper.trackShowingScreen("Settings", 35);
        JNIHelper.onIAPScreenClosed(35);
        JNIHelper.onGameExited(35);

        // Expected DDNA records in call order: gameStarted carries coinBalance and clientVersion,
        // trackHintUsed with first argument 2 becomes a REMOVE_LETTERS hint with removeHint 1, and
        // trackShowingScreen and onIAPScreenClosed record nothing here.
        assertEquals(Arrays.asList("recordEvent gameStarted {\"coinBalance\":40,\"clientVersion\":\"2.71g\"}",
                "recordEvent categoryUnlocked {\"categoryName\":\"Animals\",\"coinBalance\":40,\"realCurrencyAmount\":199,\"unlockType\":\"In App Purchase\"}",
                "recordEvent hintUsed {\"coinBalance\":35,\"exposeHint\":0,\"removeHint\":1,\"solveHint\":0,\"hintType\":\"REMOVE_LETTERS\",\"dailyPuzzleCategory\":\"Animals\",\"dailyPuzzleDate\":\"2026-12-17\"}",
                "recordEvent gameEnded {\"coinBalance\":35}"), Logs.of("DDNA", "recordEvent"));
        // Only the launch, screen and IAP-screen-closed calls request engagement, each with the
        // balance passed to that call.
        assertEquals(Arrays.asList("requestEngagement AppLaunch {\"coinBalance\":40}",
                "requestEngagement Settings {\"coinBalance\":35}",
                "requestEngagement IAPScreenClosed {\"coinBalance\":35}"), Logs.of("DDNA", "requestEngagement"));
        List<String> facebook = Logs.of("AppEventsLogger");
        // The unlock's Facebook event carries the fourth argument, 5, as the value 5.0.
        assertTrue(facebook.get(0).startsWith("logEvent Category Unlocked 5.0 "));
        // The hint with category "Animals" is still reported to Facebook and Answers under
        // Category Name "Daily Puzzle", with Puzzle Type "Image".
        assertTrue(facebook.get(1).contains("Category Name=Daily Puzzle"));
        assertEquals(Arrays.asList("logCustom Category Unlocked {\"Category Name\":\"Animals\",\"Unlocked With\":\"In App Purchase\",\"Paying User\":\"true\"}",
                "logCustom Hint Used {\"Hint Type\":\"Remove Letters\",\"Puzzle Type\":\"Image\",\"Category Name\":\"Daily Puzzle\",\"Paying User\":\"false\"}"),
                Logs.of("Answers"));
    }

    @Test
    public void trackingRules() {
        // A 100-character tracker value is expected to appear as a kvAttrAdID of 71 characters,
        // with missing click and site ids sent as "Not Available".
        Tracker.setAttribution("{\"network\":\"Ads\",\"tracker\":\"" + new String(new char[100]).replace('\0', 'x') + "\"}");
        Robolectric.buildActivity(AppActivity.class).setup();
        // A second start with a different attribution adds no kochavaAttribution record: the
        // expected list holds only one.
        Tracker.setAttribution("{\"network\":\"Ads\",\"date\":\"17/12/2026\"}");
        Robolectric.buildActivity(AppActivity.class).setup();
        Tracker.setAttribution(null);

        // The "dailyquiz_animals" question records no questionCompleted in DDNA but still reaches
        // Answers as Puzzle Type "Text"; the second question is "Emoji".
        JNIHelper.trackQuestionComplete("dailyquiz_animals", 1, "Q1", 1, "[]", 3, false);
        // Hint list "[1,1,3]" is expected as exposeHint 1, removeHint 0, solveHint 1, alongside
        // level 2, number Q2 and balance 4.
        JNIHelper.trackQuestionComplete("Animals", 2, "Q2", 2, "[1,1,3]", 4, true);
        // A coin balance of -1 leaves coinBalance out, so the record is {}.
        JNIHelper.trackDDNAEvent("shopOpened", -1);

        assertEquals(Arrays.asList("recordEvent kochavaAttribution {\"acquisitionChannel\":\"Ads\",\"kvAttrAdID\":\""
                        + new String(new char[71]).replace('\0', 'x') + "\",\"kvAttrClickID\":\"Not Available\",\"kvAttrSiteID\":\"Not Available\"}",
                "recordEvent questionCompleted {\"questionCategory\":\"Animals\",\"questionLevelNumber\":2,\"questionNumber\":\"Q2\",\"exposeHint\":1,\"removeHint\":0,\"solveHint\":1,\"coinBalance\":4}",
                "recordEvent shopOpened {}"), Logs.of("DDNA", "recordEvent"));
        // None of these calls requests engagement.
        assertTrue(Logs.of("DDNA", "requestEngagement").isEmpty());
        assertEquals(Arrays.asList("logCustom Question Completed {\"Puzzle Type\":\"Text\",\"Hint Used\":\"false\"}",
                "logCustom Question Completed {\"Puzzle Type\":\"Emoji\",\"Hint Used\":\"true\"}"), Logs.of("Answers"));
    }

    @Test
    public void engagementSendsParametersAndText() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The engage response for IAPScreenOpened has parameters and a heading with message; the
        // heading and message go out first as a text message, then the parameters under the
        // decision point name.
        DDNA.instance().putEngageResponse("IAPScreenOpened", new JSONObject(
                "{\"parameters\":{\"sale\":true},\"heading\":\"Sale\",\"message\":\"Half price\"}"));

        JNIHelper.onIAPScreenOpened(10);

        assertEquals(Arrays.asList("onTextMessageRecieved Sale Half price",
                "onGameParametersChanged IAPScreenOpened {\"sale\":true}"), Logs.of("JNIHelper"));
    }

    @Test
    public void imageMessageActionAndLinkReachTheGame() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Two buttons, an action-type one and a link-type one; the loop presses one per round, so
        // both results are expected in order.
        DDNA.instance().putEngageResponse("LevelComplete", new JSONObject("{\"image\":{\"buttons\":["
                + "{\"action\":{\"type\":\"action\",\"value\":\"OPEN_STORE\"}},"
                + "{\"action\":{\"type\":\"link\",\"value\":\"crossword://store\"}}]}}"));
        ShadowActivity shadow = shadowOf(controller.get());

        for (int button = 0; button < 2; button++) {
            // Each round triggers LevelComplete again, then reads the started image message
            // activity and its request code 99.
            JNIHelper.trackLevelComplete("Animals", 3, 2, 10);
            Logs.idle(200);
            ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
            assertEquals(99, shown.requestCode);
            Activity message = Robolectric.buildActivity(ImageMessageActivity.class, shown.intent).setup().get();
            ViewGroup buttons = (ViewGroup) ((ViewGroup) message.findViewById(android.R.id.content)).getChildAt(0);
            buttons.getChildAt(button).performClick();
            // Handing the button's result back to the game activity is what produces the JNIHelper
            // call checked below.
            shadow.receiveResult(shown.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        }

        assertEquals(Arrays.asList("onImgMsgActionTriggered OPEN_STORE", "onDeepLinkTriggered crossword://store"), Logs.of("JNIHelper"));
    }

    @Test
    public void openedPushGivesItsCoinsAndLink() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Map<String, String> data = new HashMap<>();
        // The push carries 20 bonus coins and a link; both must reach the game, coins first.
        data.put("bonusCoins", "20");
        data.put("link", "crossword://daily");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(EventReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra(EventReceiver.EXTRA_NOTIFICATION_INFO, new NotificationInfo(1, new PushMessage("Bonus", data))));
        Logs.idle(0);
        // The coins are expected only after a pause, a resume and 7000 ms of idling, with the
        // notificationOpened record first among DDNA records.
        controller.pause().resume();
        Logs.idle(7000);
        JNIHelper.trackShowingScreen("HomeScreen", -1);

        assertEquals(Arrays.asList("onGiveMoreCoins {\"type\":\"push-coins\",\"coins\":20}",
                "onDeepLinkTriggered crossword://daily"), Logs.of("JNIHelper"));
        assertEquals("recordEvent notificationOpened {\"notificationName\":\"Bonus\"}", Logs.of("DDNA", "recordEvent").get(0));
    }

    @Test
    public void pushNotificationsCanBeTurnedOffAndOn() {
        Robolectric.buildActivity(AppActivity.class).setup();

        JNIHelper.setPushNotificationsEnabled(false);
        JNIHelper.setPushNotificationsEnabled(true);

        // Registration at start, then one unregister and one register for the two toggles, each
        // with the app's package name.
        assertEquals(Arrays.asList("register com.randomlogicgames.crossword", "unregister com.randomlogicgames.crossword",
                "register com.randomlogicgames.crossword"), Logs.of("DDNANotifications"));
    }

    @Test
    public void installReferrerReachesTenjin() {
        // The install-referrer broadcast needs no activity; its referrer extra reaches Tenjin
        // unchanged.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=friends"));

        assertEquals(Arrays.asList("referrer utm_source=friends"), Logs.of("Tenjin"));
    }
}
