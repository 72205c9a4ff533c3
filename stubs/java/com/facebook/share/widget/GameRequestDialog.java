/*
 * Stand-in for the Facebook SDK's game request dialog: the request is sent at once from the local
 * account to the content's recipients (an empty list leaves the choice to the player, and the
 * local account has no friends to choose), and recorded in the log under the tag
 * "GameRequestDialog".
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;
import java.util.UUID;

public class GameRequestDialog {

    private static final String TAG = "GameRequestDialog";

    private FacebookCallback<Result> mCallback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<Result> callback) {
        mCallback = callback;
    }

    public void show(GameRequestContent content) {
        Result result = new Result(UUID.randomUUID().toString(), content.getRecipients());
        Log.i(TAG, "show " + content.getMessage() + " " + result.getRequestId() + " " + result.getRequestRecipients());
        mCallback.onSuccess(result);
    }

    public static final class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }
}
