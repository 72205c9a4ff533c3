/*
 * Connects the native game to Facebook sign-in and game requests, and opens share and social page
 * intents. onCreate registers the login and request callbacks; a successful login goes to
 * onFacebookLoggedIn, which posts the auth parameters and friends list to JNIHelper on the GL
 * thread and passes the Graph profile to trackFacebookLogin. Errors of either flow go to showError
 * and cancels are ignored. Subclasses supply tracking and error display, and the request dialog
 * exists only after onCreate.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.randomlogicgames.crossword.R;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook sign-in and invites, sharing and the social pages. Results for the native game are
 * posted on the GL thread.
 */
public abstract class SocialImplActivity extends Cocos2dxActivity {

    /**
     * Bound to the main looper at construction, so runnables posted to it run on the UI thread
     * whichever thread posts them.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in onCreate and null before it, so inviteFriendsOnFB may be called only after
     * onCreate.
     */
    private GameRequestDialog mGameRequestDialog;

    /**
     * Receives the Graph profile object with the fields requested in onFacebookLoggedIn.
     */
    public abstract void trackFacebookLogin(JSONObject json);

    /**
     * Receives the request id and recipient ids of a sent invite.
     */
    public abstract void trackInviteSent(String fbSenderId, List<String> recipients);

    protected abstract void showError(String message);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginManager.getInstance().registerCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFacebookLoggedIn(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showError(error.getMessage());
            }
        });

        mGameRequestDialog = new GameRequestDialog(this);
        mGameRequestDialog.registerCallback(new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                trackInviteSent(result.getRequestId(), result.getRequestRecipients());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showError(error.getMessage());
            }
        });
    }

    public void loginToFacebook() {
        // The answer arrives in the login callback registered in onCreate, not here.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends", "user_gender", "user_birthday"));
    }

    private void onFacebookLoggedIn(AccessToken accessToken) {
        try {
            // The auth JSON is built as a string here, such as {"token":...,"userId":...}, so the
            // GL runnable captures only an immutable value.
            final String authParams = new JSONObject()
                    .put("token", accessToken.getToken())
                    .put("userId", accessToken.getUserId()).toString();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The params are set before the success call, so the native side can read them
                    // when it learns of the connection.
                    JNIHelper.setFBAuthParams(authParams);
                    JNIHelper.onFBConnectSuccess();
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, neither native call is made, yet both Graph requests
            // below still run.
            e.printStackTrace();
        }

        // The profile and friends requests run asynchronously and independently, so their results
        // may arrive in any order relative to each other and to the GL runnable.
        GraphRequest meRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object) {
                trackFacebookLogin(object);
            }
        });
        Bundle meFields = new Bundle();
        meFields.putString("fields", "id,name,email,gender,birthday");
        meRequest.setParameters(meFields);
        meRequest.executeAsync();

        GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects) {
                // Serialized on the callback thread and handed to the native game as JSON array
                // text.
                final String friends = objects.toString();
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JNIHelper.onFBFriendsListDownloaded(friends);
                    }
                });
            }
        }).executeAsync();
    }

    public void fbLogout() {
        // The native game is not told here; only the SDK session ends.
        LoginManager.getInstance().logOut();
    }

    /**
     * helpUsers is a JSON array of Facebook ids; when it is empty, or not an array, the player
     * chooses whom to invite.
     */
    public void inviteFriendsOnFB(String helpUsers) {
        // If the JSON constructor fails the list stays empty; ["1","2"] presets two recipients.
        List<String> recipients = new ArrayList<String>();
        try {
            JSONArray ids = new JSONArray(helpUsers);
            for (int i = 0; i < ids.length(); i++) {
                recipients.add(ids.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGameRequestDialog.show(new GameRequestContent.Builder()
                .setMessage(getString(R.string.invite_message))
                .setRecipients(recipients)
                .build());
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that accept email-style messages;
        // the chooser is given no title.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        startActivity(Intent.createChooser(intent, null));
    }

    public void likeOnFacebook() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page_url))));
    }

    public void followOnTwitter() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_page_url))));
    }
}
