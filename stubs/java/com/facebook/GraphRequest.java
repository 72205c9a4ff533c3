/*
 * Stand-in for the Facebook SDK's Graph API requests, answered for the local account that the
 * sign-in stand-in signs in: its profile, and its friends (it has none).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    private static final String LOCAL_USER_NAME = "Local Player";

    private final Runnable mAnswer;

    private GraphRequest(Runnable answer) {
        mAnswer = answer;
    }

    public static GraphRequest newMeRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> me = new HashMap<>();
                me.put("id", accessToken.getUserId());
                me.put("name", LOCAL_USER_NAME);
                callback.onCompleted(new JSONObject(me));
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new JSONArray());
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(mAnswer);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects);
    }
}
