/*
 * Checks AppActivity startup on Robolectric: SDK start, one notification registration, the
 * rewarded-video IronSource init, the attached ad container and no Answers log while online; an
 * offline start logged to Answers; and deep-link delays of 10 s for the launching intent and 0.5 s
 * for a new intent.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Test
    public void startsTheSdksAndAddsTheAdContainer() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(Logs.of("DDNA").contains("startSdk"));
        assertEquals(1, Logs.of("DDNANotifications", "register").size());
        assertTrue(Logs.of("IronSource").contains("init ironsource-app-key [REWARDED_VIDEO]"));
        // The ad container is attached to the window after setup, so banners can be added to it.
        assertTrue(activity.adContainer.isAttachedToWindow());
        assertTrue(Logs.of("Answers").isEmpty());
    }

    @Test
    public void offlineStartIsLoggedToAnswers() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network before the activity is built makes the start count as
        // offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals("logCustom No Internet on Start {}", Logs.of("Answers").get(0));
    }

    @Test
    public void deepLinkOfTheLaunchingIntentWaitsTenSeconds() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("crossword://daily"));
        Robolectric.buildActivity(AppActivity.class, launch).setup();

        // Nothing at 9000 ms and delivered by 10000 ms: the launch link waits more than 9 s and at
        // most 10 s.
        Logs.idle(9000);
        assertTrue(Logs.of("JNIHelper", "onDeepLinkTriggered").isEmpty());
        Logs.idle(1000);
        assertEquals("onDeepLinkTriggered crossword://daily", Logs.of("JNIHelper", "onDeepLinkTriggered").get(0));
    }

    @Test
    public void deepLinkOfANewIntentWaitsHalfASecond() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("crossword://category/animals")));

        // Likewise nothing at 400 ms and the new intent's link by 500 ms.
        Logs.idle(400);
        assertTrue(Logs.of("JNIHelper", "onDeepLinkTriggered").isEmpty());
        Logs.idle(100);
        assertEquals("onDeepLinkTriggered crossword://category/animals", Logs.of("JNIHelper", "onDeepLinkTriggered").get(0));
    }
}
