/*
 * Stand-in for the Facebook SDK's Graph API requests, answered for the local account that the
 * sign-in stand-in signs in: its profile, and its friends (it has none). /me answers the profile
 * fields that the "fields" parameter names, or only id and name when it names none.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String LOCAL_USER_NAME = "Local Player";
    private static final String LOCAL_USER_EMAIL = "local.player@example.com";
    private static final String LOCAL_USER_GENDER = "female";
    private static final String LOCAL_USER_BIRTHDAY = "04/21/1990";
    private static final String DEFAULT_FIELDS = "id,name";

    private final Answer mAnswer;
    private Bundle mParameters = new Bundle();

    private GraphRequest(Answer answer) {
        mAnswer = answer;
    }

    public static GraphRequest newMeRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Answer() {
            @Override
            public void answer(Bundle parameters) {
                Map<String, String> profile = new HashMap<>();
                profile.put("id", accessToken.getUserId());
                profile.put("name", LOCAL_USER_NAME);
                profile.put("email", LOCAL_USER_EMAIL);
                profile.put("gender", LOCAL_USER_GENDER);
                profile.put("birthday", LOCAL_USER_BIRTHDAY);
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", DEFAULT_FIELDS).split(",")) {
                        me.putOpt(field.trim(), profile.get(field.trim()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(me);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(new Answer() {
            @Override
            public void answer(Bundle parameters) {
                callback.onCompleted(new JSONArray());
            }
        });
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Returns nothing here, unlike the Facebook SDK's GraphRequestAsyncTask, and reaches no
     * network: the answer is posted to the main looper.
     */
    public void executeAsync() {
        final Bundle parameters = mParameters;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAnswer.answer(parameters);
            }
        });
    }

    private interface Answer {
        void answer(Bundle parameters);
    }

    /**
     * The Facebook SDK's onCompleted also receives a GraphResponse; this stub passes only the
     * object.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects);
    }
}
