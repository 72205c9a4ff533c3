/*
 * Robolectric tests of the social calls the game makes through JNIHelper: each test sets up
 * AppActivity, makes the calls, then checks the messages to the game logged under JNIHelper, the
 * analytics events under DDNA, or the dialogs and activities Robolectric captured.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Signing out after every test keeps a connection made in one test from carrying into the
     * next, even when an assertion fails midway.
     */
    @After
    public void signOut() {
        JNIHelper.fbLogout();
    }

    @Test
    public void connectSendsTheGameItsTokenAndFriendsUntilLogout() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();

        JNIHelper.connectFB();

        assertTrue(JNIHelper.isFBConnected());
        // Strips the prefix from the first matching message to leave its JSON, e.g.
        // "setFBAuthParams {...}" gives "{...}"; get(0) throws if no auth parameters were sent.
        String auth = Logs.of("JNIHelper", "setFBAuthParams ").get(0).substring("setFBAuthParams ".length());
        assertEquals("100000000000001", new JSONObject(auth).getString("userId"));
        // The token is only required to be non-empty, not a fixed value.
        assertFalse(new JSONObject(auth).getString("token").isEmpty());
        // The prefix onFB leaves out setFBAuthParams; success must come before the friends list,
        // which is empty here.
        assertEquals(Arrays.asList("onFBConnectSuccess", "onFBFriendsListDownloaded []"), Logs.of("JNIHelper", "onFB"));
        java.util.List<String> logins = Logs.of("DDNA", "recordEvent facebookLogin ");
        assertEquals(1, logins.size());
        JSONObject login = new JSONObject(logins.get(0).substring("recordEvent facebookLogin ".length()));
        assertEquals("local.player@example.com", login.getString("email"));
        assertEquals("FEMALE", login.getString("gender"));
        assertEquals(1990, login.getInt("birthYear"));

        JNIHelper.fbLogout();
        assertFalse(JNIHelper.isFBConnected());
    }

    @Test
    public void failedConnectShowsTheError() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        JNIHelper.connectFB();

        assertFalse(JNIHelper.isFBConnected());
        assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The failure sends the game nothing at all, not even an auth or failure message.
        assertTrue(Logs.of("JNIHelper").isEmpty());
    }

    @Test
    public void inviteGoesToTheGivenFriendsOrToAnyone() {
        Robolectric.buildActivity(AppActivity.class).setup();

        JNIHelper.inviteFriendsFB("[\"11\",\"22\"]");
        // An empty string, unlike a JSON list of ids, gives an invite with no recipients.
        JNIHelper.inviteFriendsFB("");

        java.util.List<String> invites = Logs.of("DDNA", "recordEvent inviteSent");
        // Ids keep their order, each wrapped as a recipientID object; only the tail of the message
        // is checked.
        assertTrue(invites.get(0).endsWith("\"recipients\":[{\"recipientID\":\"11\"},{\"recipientID\":\"22\"}]}"));
        assertTrue(invites.get(1).endsWith("\"recipients\":[]}"));
    }

    @Test
    public void shareLikeAndFollowOpenTheirIntents() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        JNIHelper.shareEmail();
        JNIHelper.likeFB();
        JNIHelper.followTwitter();

        // The started activities come back latest first.
        assertEquals("https://twitter.com/crossword_example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://www.facebook.com/crossword.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // The email share starts a wrapper intent, as a chooser does, whose EXTRA_INTENT holds the
        // ACTION_SEND intent checked here.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Play Crossword with me", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
