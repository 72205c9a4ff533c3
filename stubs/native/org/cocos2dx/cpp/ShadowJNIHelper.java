/*
 * Stand-in for the native game (libcocos2dcpp), which is not in this repository: a Robolectric
 * shadow of JNIHelper's native methods. Each call is recorded in the log under the tag "JNIHelper"
 * as its name and arguments. Compiled with the tests only, so the app never ships it.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * When a test configures this shadow, Robolectric runs these static bodies in place of JNIHelper's
 * native methods. Each call therefore returns after writing one log line, rather than reaching the
 * game's native library, and tests read those lines back with Logs.of("JNIHelper").
 */
@Implements(JNIHelper.class)
public class ShadowJNIHelper {

    private static final String TAG = "JNIHelper";

    @Implementation
    protected static void onConfirmedDialog(int which) {
        Log.i(TAG, "onConfirmedDialog" + " " + which);
    }

    @Implementation
    protected static void onPurchaseCompleted(int coins) {
        Log.i(TAG, "onPurchaseCompleted" + " " + coins);
    }

    @Implementation
    protected static void setFBAuthParams(String params) {
        Log.i(TAG, "setFBAuthParams" + " " + params);
    }

    @Implementation
    protected static void onFBFriendsListDownloaded(String list) {
        Log.i(TAG, "onFBFriendsListDownloaded" + " " + list);
    }

    @Implementation
    protected static void onTextMessageRecieved(String senderName, String message) {
        Log.i(TAG, "onTextMessageRecieved" + " " + senderName + " " + message);
    }

    @Implementation
    protected static void onImgMsgActionTriggered(String action) {
        Log.i(TAG, "onImgMsgActionTriggered" + " " + action);
    }

    @Implementation
    protected static void onGiveMoreCoins(String coins) {
        Log.i(TAG, "onGiveMoreCoins" + " " + coins);
    }

    @Implementation
    protected static void onFBConnectSuccess() {
        Log.i(TAG, "onFBConnectSuccess");
    }

    @Implementation
    protected static void onAchievementUnlocked(String acvIdentifier) {
        Log.i(TAG, "onAchievementUnlocked" + " " + acvIdentifier);
    }

    @Implementation
    protected static void onPurchaseCategoryCompleted(String categoryName) {
        Log.i(TAG, "onPurchaseCategoryCompleted" + " " + categoryName);
    }

    @Implementation
    protected static void onDownloadProgressChanged(String dlcId, int progress) {
        Log.i(TAG, "onDownloadProgressChanged" + " " + dlcId + " " + progress);
    }

    @Implementation
    protected static void onGameParametersChanged(String param, String value) {
        Log.i(TAG, "onGameParametersChanged" + " " + param + " " + value);
    }

    @Implementation
    protected static void onSubscriptionStatusChanged(boolean isSubscribed) {
        Log.i(TAG, "onSubscriptionStatusChanged" + " " + isSubscribed);
    }

    @Implementation
    protected static void onBannerAdLoaded(int x, int y) {
        Log.i(TAG, "onBannerAdLoaded" + " " + x + " " + y);
    }

    @Implementation
    protected static void onRestoreIAPComplete(String missedPurchasesIds) {
        Log.i(TAG, "onRestoreIAPComplete" + " " + missedPurchasesIds);
    }

    @Implementation
    protected static void onDeepLinkTriggered(String deepLinkURL) {
        Log.i(TAG, "onDeepLinkTriggered" + " " + deepLinkURL);
    }
}
