/*
 * Stand-in for the Facebook SDK's login manager: a sign-in stand-in that signs in one local
 * account, with no Facebook server. Without a network the sign-in fails, as the real one would.
 * Sign-ins and sign-outs are recorded in the log under the tag "FacebookLogin".
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

    private static final String TAG = "FacebookLogin";
    private static final String LOCAL_USER_ID = "100000000000001";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.i(TAG, "logIn failed: no network");
            mCallback.onError(new FacebookException("No internet connection"));
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), LOCAL_USER_ID,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        Log.i(TAG, "logIn " + token.getUserId() + " " + permissions);
        mCallback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i(TAG, "logOut");
    }
}
