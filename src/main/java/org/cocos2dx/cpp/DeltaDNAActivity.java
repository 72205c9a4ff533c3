/*
 * Bridges the game's native code and the DeltaDNA analytics SDK. Public methods, called with game
 * state (mostly a coin balance), either record named Events or request Engagements at named
 * decision points. Every engagement request is answered by an OutOfCreditsListener, which may
 * prepare and show an image message and forwards text or parameter payloads to native code through
 * JNIHelper on the GL thread. Image message results return through onActivityResult and are
 * forwarded the same way. Coins and deep links left in default SharedPreferences by the push
 * receiver are consumed on resume, on a new intent and at the HomeScreen decision point.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.ImageMessage;
import com.deltadna.android.sdk.ImageMessageActivity;
import com.deltadna.android.sdk.listeners.EngageListener;
import com.deltadna.android.sdk.listeners.ImageMessageResultListener;
import com.deltadna.android.sdk.notifications.DDNANotifications;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeltaDNAActivity extends SocialImplActivity {

    /**
     * Coin amounts per purchasable item, in the order of the last "data" array passed to
     * setIAPCoinValues; empty until that method succeeds.
     */
    protected ArrayList<Integer> SKUS_COINS = new ArrayList<Integer>();

    private static final String TAG = "DeltaDNAActivity";
    /**
     * Passed to show() so that onActivityResult can tell image message results apart from other
     * activity results.
     */
    private static final int IMAGE_MESSAGE_REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is started before any tracking call can reach this activity and is stopped again
        // in onDestroy.
        DDNA.instance().startSdk();
        // Registers the app for push notifications with the SDK.
        DDNANotifications.register(this);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When the activity is brought back with a new intent, any deep link or coins that the
        // push receiver stored are picked up here.
        openDeepLink();
        consumeFreeCoinsFromPush();
    }

    @Override
    public void onDestroy() {
        // The SDK is stopped before the superclass tears the activity down.
        DDNA.instance().stopSdk();
        super.onDestroy();
    }

    public void onGameExited(int coinBal) {
        DDNA.instance().recordEvent(new Event("gameEnded").putParam("coinBalance", coinBal));
    }

    public void onGameStarted(int coinBal) {
        // AppLaunch is the one decision point whose image message the listener delays by 5000 ms
        // instead of 200 ms.
        DDNA.instance().requestEngagement(new Engagement("AppLaunch")
                .putParam("coinBalance", coinBal), new OutOfCreditsListener());

        // Event with game version
        DDNA.instance().recordEvent(new Event("gameStarted")
                .putParam("coinBalance", coinBal)
                .putParam("clientVersion", "2.71g"));
    }

    public void trackMissionCompleted(String missionID, String missionName, int coinBal) {
        DDNA.instance().recordEvent(new Event("missionCompleted")
                .putParam("coinBalance", coinBal).putParam("isTutorial", false)
                .putParam("missionID", missionID)
                .putParam("missionName", missionName));
    }

    public void trackMissionStarted(String missionID, String missionName, int coinBal) {
        DDNA.instance().recordEvent(new Event("missionStarted")
                .putParam("coinBalance", coinBal).putParam("isTutorial", false)
                .putParam("missionID", missionID)
                .putParam("missionName", missionName));
    }

    public void trackMissionAbandoned(String missionID, String missionName, int coinBal) {
        DDNA.instance().recordEvent(new Event("missionAbandoned")
                .putParam("coinBalance", coinBal).putParam("isTutorial", false)
                .putParam("missionID", missionID)
                .putParam("missionName", missionName));
    }

    public void trackQuestionComplete(String category, int level, String que, String hintUsed, int coinBal, boolean isTutorialQue) {
        // Categories containing "dailyquiz" are skipped entirely, so no event is recorded and no
        // engagement is requested.
        if(!category.contains("dailyquiz")) {
            int exposeUsed = 0;
            int removeUsed = 0;
            int solveUsed = 0;
            try {
                // hintUsed is a JSON array of hint codes (1 expose, 2 remove, 3 solve), and each
                // flag becomes 1 however often its code repeats. For example, "[1,1,3]" gives
                // expose 1, remove 0, solve 1. On malformed JSON the flags found so far are kept
                // and the event is still recorded.
                JSONArray jsonHints = new JSONArray(hintUsed);
                for (int i = 0; i < jsonHints.length(); i++) {
                    if (jsonHints.getInt(i) == 1) {
                        exposeUsed = 1;
                    } else if (jsonHints.getInt(i) == 2) {
                        removeUsed = 1;
                    } else if (jsonHints.getInt(i) == 3) {
                        solveUsed = 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Event event = new Event("questionCompleted")
                    .putParam("questionCategory", category)
                    .putParam("questionLevelNumber", level)
                    .putParam("questionNumber", que)
                    .putParam("exposeHint", exposeUsed)
                    .putParam("removeHint", removeUsed)
                    .putParam("solveHint", solveUsed)
                    .putParam("coinBalance", coinBal);

            DDNA.instance().recordEvent(event);

            // Tutorial questions are recorded but never trigger an engagement.
            if (!isTutorialQue) {
                DDNA.instance().requestEngagement(new Engagement("QuestionComplete")
                        .putParam("coinBalance", coinBal)
                        .putParam("questionCategory", category)
                        .putParam("questionLevelNumber", level), new OutOfCreditsListener());

            }
        }
    }

    public void trackEvent(String name, int coinBal) {
        Event event = new Event(name);
        // A balance of -1 means none is known, so the parameter is left out.
        if(coinBal!=-1) {
            event.putParam("coinBalance", coinBal);
        }
        DDNA.instance().recordEvent(event);
    }

    public void trackInviteFriends(int earnedCoins,int coinBal){
        DDNA.instance().recordEvent(new Event("inviteFriends")
                .putParam("coinBalance",coinBal)
                .putParam("coinsEarnedFromInvite",earnedCoins));
    }

    @Override
    public void trackInviteSent(String fbSenderId, List<String> recipients) {
        try {
            // Each recipient ID is wrapped as {"recipientID": id} inside the array.
            JSONArray recipientsArr = new JSONArray();
            for (String recipient : recipients) {
                JSONObject item = new JSONObject();
                item.put("recipientID", recipient);
                recipientsArr.put(item);
            }
            DDNA.instance().recordEvent(new Event("inviteSent")
                    .putParam("inviteType", "FACEBOOK")
                    .putParam("uniqueTracking", fbSenderId)
                    .putParam("recipients", recipientsArr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackTutorialComplete(int tutNum){
        DDNA.instance().recordEvent(new Event("tutorialComplete")
                .putParam("tutorialNumber",tutNum));
    }

    public void trackHintUsed(int hintType, String category, int questionLevelNumber, String questionNumber, String dailyPuzzleDate, int coinBal) {
        // A hintType outside 1 to 3 leaves every flag at 0 while the type string stays "SOLVE_IT".
        int isExpose =0, isRemove =0, isSolve = 0;
        String hintTypeStr = "SOLVE_IT";
        if(hintType==1){
            isExpose =1;
            hintTypeStr = "EXPOSE_A_LETTER";
        }
        else if(hintType==2){
            isRemove =1;
            hintTypeStr = "REMOVE_LETTERS";
        }
        else if(hintType==3){
            isSolve=1;
            hintTypeStr = "SOLVE_IT";
        }

        Event event = new Event("hintUsed")
                .putParam("coinBalance",coinBal)
                .putParam("exposeHint",isExpose)
                .putParam("removeHint", isRemove)
                .putParam("solveHint", isSolve)
                .putParam("hintType", hintTypeStr);

        // A level of -1 marks a daily puzzle, which sends the daily category and date instead of
        // the level and question number.
        if(questionLevelNumber==-1){
            event.putParam("dailyPuzzleCategory",category);
            event.putParam("dailyPuzzleDate",dailyPuzzleDate);
        }
        else{
            event.putParam("questionCategory",category);
            event.putParam("questionLevelNumber",questionLevelNumber);
            event.putParam("questionNumber",questionNumber);
        }

        DDNA.instance().recordEvent(event);
    }

    public void trackVideoAdView(int placementIdx, int coinBal) {
        // placementIdx must be 0 to 6 and indexes this list. For example, 2 gives
        // "CATEGORY_UNLOCK".
        String[] videoTriggeredBy = {"GET_MORE_COINS","EXPOSE_A_LETTER","CATEGORY_UNLOCK","REMOVE_LETTERS","SOLVE_IT","IMAGE_MESSAGE","DOUBLE_REWARD"};
        DDNA.instance().recordEvent(new Event("videoAdView")
                .putParam("videoTriggeredBy",videoTriggeredBy[placementIdx])
                .putParam("coinBalance",coinBal)
                .putParam("videoViewTimestamp",getUTCTimestamp()));
    }

    public void trackInterstitialAdView() {
        DDNA.instance().recordEvent(new Event("interstitialAdView")
                .putParam("interstitialViewTimestamp",getUTCTimestamp()));
    }

    public void trackLevelComplete(String category, int level, int coinBal) {
        DDNA.instance().recordEvent(new Event("levelCompleted")
                .putParam("categoryName", category)
                .putParam("levelNumber", level)
                .putParam("coinBalance",coinBal));

        // A finished level also requests an engagement and is recorded again as a completed
        // mission.
        DDNA.instance().requestEngagement(new Engagement("LevelComplete")
                .putParam("coinBalance", coinBal)
                .putParam("categoryName", category)
                .putParam("levelNumber", level), new OutOfCreditsListener());

        // The level number becomes the mission ID (level 5 gives "5") and the category becomes the
        // mission name.
        trackMissionCompleted(String.valueOf(level),category,coinBal);
    }

    public void trackCategoryComplete(String category, int coinBal){
        DDNA.instance().recordEvent(new Event("categoryCompleted")
                .putParam("categoryName", category)
                .putParam("coinBalance",coinBal));

        DDNA.instance().requestEngagement(new Engagement("CategoryComplete")
                .putParam("coinBalance", coinBal)
                .putParam("categoryName", category)
                , new OutOfCreditsListener());
    }


    public void triggerDecisionPoint(String point, int coinBal) {
        Engagement eng = new Engagement(point);
        if(coinBal!=-1) {
            eng.putParam("coinBalance", coinBal);
        }
        DDNA.instance().requestEngagement(eng, new OutOfCreditsListener());

        // HomeScreen, matched ignoring case, is where a pending deep link from a notification gets
        // delivered.
        if(point.equalsIgnoreCase("HomeScreen")){
            openDeepLink();
        }
    }

    public void trackCategoryUnlock(String category, String unlockedWith, int coinBal) {
        int realCurrencyAmount = 0;
        // Only an unlock type equal to "In App Purchase", ignoring case, sends 199 as the real
        // currency amount; every other type sends 0.
        if(unlockedWith.equalsIgnoreCase("In App Purchase")){
            realCurrencyAmount =199;
        }
        DDNA.instance().recordEvent(new Event("categoryUnlocked")
                .putParam("categoryName", category)
                .putParam("coinBalance", coinBal)
                .putParam("realCurrencyAmount",realCurrencyAmount)
                .putParam("unlockType",unlockedWith));
    }

    public void trackDailyPuzzleUnlocked(String category, String puzzleDate, int coinBal, boolean isToday) {
        // isToday only selects the event name; the parameters are the same either way.
        DDNA.instance().recordEvent(new Event(isToday?"todaysDailyStarted":"dailyPuzzleUnlocked")
                .putParam("dailyPuzzleCategory", category)
                .putParam("coinBalance", coinBal)
                .putParam("dailyPuzzleDate", puzzleDate));
    }

    public void trackDailyPuzzleCompleted(String category, String puzzleDate, int coinBal){
        DDNA.instance().recordEvent(new Event("dailyPuzzleCompleted")
                .putParam("dailyPuzzleCategory", category)
                .putParam("coinBalance", coinBal)
                .putParam("dailyPuzzleDate", puzzleDate));
        // The puzzle date serves as the mission ID, matching how trackEnterPuzzle is expected to
        // start the mission.
        trackMissionCompleted(puzzleDate,category,coinBal);
    }

    public void trackEnterPuzzle(String enterPuzzleType,String missionID,String missionName, int coinBal) {
        // The mission name is sent as categoryName, and the mission itself is recorded as started
        // just after.
        DDNA.instance().requestEngagement(new Engagement("EnterPuzzle")
                .putParam("coinBalance", coinBal)
                .putParam("categoryName", missionName)
                .putParam("enterPuzzleType", enterPuzzleType)
                , new OutOfCreditsListener());

        trackMissionStarted(missionID,missionName,coinBal);
    }

    public void trackEnterQuestion(String enterQuestionType, String category, int coinBal) {
        DDNA.instance().requestEngagement(new Engagement("EnterQuestion")
                .putParam("coinBalance", coinBal)
                .putParam("categoryName", category)
                .putParam("enterQuestionType", enterQuestionType)
                , new OutOfCreditsListener());
    }

    @Override
    public void trackFacebookLogin(JSONObject json) {
        // Only the fields present in the profile are added, and the event is recorded even if
        // reading a field throws.
        Event event = new Event("facebookLogin");
        try {
            if (json.has("email")) {
                event.putParam("email", json.getString("email"));
            }
            if (json.has("gender")) {
                // Any gender value other than "male", ignoring case, is sent as "FEMALE".
                if (json.getString("gender").equalsIgnoreCase("male")) {
                    event.putParam("gender", "MALE");
                } else {
                    event.putParam("gender", "FEMALE");
                }
            }
            if (json.has("birthday")) {
                // The birthday may come without a year (MM/DD)
                String[] birthdayParts = json.getString("birthday").split("/");
                if (birthdayParts.length > 2) {
                    event.putParam("birthYear", Integer.parseInt(birthdayParts[2]));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DDNA.instance().recordEvent(event);
    }

    public String getKochavaAttributedString(JSONObject json, String attrName) {
        // Falls back to "Not Available" when the key is absent or reading it fails. Values are cut
        // to 71 characters, so a 100-character value sends its first 71.
        String value = "Not Available";
        try {
            if (json.has(attrName)) {
                value = json.getString(attrName);
                value = value.substring(0, Math.min(value.length(), 71));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void trackKochavaAttribution(String data) {
        try {
            JSONObject json = new JSONObject(data);

            Event event = new Event("kochavaAttribution");
            event.putParam("acquisitionChannel", getKochavaAttributedString(json, "network"));
            event.putParam("kvAttrAdID", getKochavaAttributedString(json, "tracker"));
            event.putParam("kvAttrClickID", getKochavaAttributedString(json, "ko_click_id"));
            event.putParam("kvAttrSiteID", getKochavaAttributedString(json, "site"));
            // The date must be in the format Timestamp.valueOf accepts (yyyy-[m]m-[d]d
            // hh:mm:ss[.f]). Otherwise the exception is caught below and the whole event is
            // dropped unrecorded.
            if (json.has("date")) {
                Timestamp ts = Timestamp.valueOf(json.getString("date"));
                event.putParam("kvAttrTimestamp", ts);
            }

            DDNA.instance().recordEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserCountry(){
        String locale;
        // From API 24 the first locale of the configuration's list is used, and the single locale
        // field before that. Either way the result is the locale's country code, which can be
        // empty.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            locale = getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        else{
            locale = getResources().getConfiguration().locale.getCountry();
        }
        return locale;
    }

    public void trackNewPlayer(int cohortNumber) {
        DDNA.instance().recordEvent(new Event("newPlayer").putParam("cohortNumber",cohortNumber)
        .putParam("userCountry",getUserCountry()));
    }

    public void onIAPScreenOpened(int coinBal) {
        DDNA.instance().requestEngagement(new Engagement("IAPScreenOpened")
                .putParam("coinBalance", coinBal), new OutOfCreditsListener());
    }

    public void onIAPScreenClosed(int coinBal) {
        DDNA.instance().requestEngagement(new Engagement("IAPScreenClosed")
                .putParam("coinBalance", coinBal), new OutOfCreditsListener());
    }


    /**
     * Handles every engagement response in this class. A successful one may carry an image
     * message, a heading and message pair, and a parameters object, each handled independently.
     */
    private class OutOfCreditsListener implements EngageListener<Engagement> {

        @Override
        public void onCompleted(Engagement engagement) {
            // Failed engagements are ignored here, and their errors are dropped in onError below.
            if (engagement.isSuccessful()) {

                // create the image message
                try {
                    // A null result means the response holds no image message; the text and
                    // parameters below are still checked.
                    final ImageMessage imageMessage = ImageMessage.create(engagement);
                    // prepare the image assets
                    if (imageMessage != null) {
                        long delayMillis;
                        if(engagement.getDecisionPoint().equalsIgnoreCase("AppLaunch")){
                            delayMillis = 5000;
                        }else {
                            delayMillis = 200;
                        }

                        imageMessage.prepare(new ImageMessage.PrepareListener() {
                            @Override
                            public void onPrepared(final ImageMessage src) {
                                // The message is shown from mHandler after the delay chosen above,
                                // not at the moment the prepare callback fires.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Showing with the request code routes the user's choice
                                        // back through onActivityResult.
                                        src.show(DeltaDNAActivity.this, IMAGE_MESSAGE_REQUEST_CODE);
                                    }
                                },delayMillis);

                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
                    }
                    JSONObject response = engagement.getJson();
                    if (response != null) {
                        // Both the heading and the message keys must be present, or no text
                        // message is sent.
                        if (response.has("heading") && response.has("message")) {
                            final String head = response.getString("heading");
                            final String msg = response.getString("message");
                            // Calls into native code through JNIHelper are made on the GL thread
                            // rather than the thread delivering the response.
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    JNIHelper.onTextMessageRecieved(head, msg);
                                }
                            });
                        }
                        if (response.has("parameters")) {
                            // The parameters object is passed as its JSON string, together with
                            // the decision point it answered.
                            final String params = response.get("parameters").toString();
                            final String decisionPoint = engagement.getDecisionPoint();
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    JNIHelper.onGameParametersChanged(decisionPoint, params);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Had a problem getting the response
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from image message activities are handled; the SDK helper decodes which
        // button was used.
        if (requestCode == IMAGE_MESSAGE_REQUEST_CODE) {

            // handle in-app actions and the activity result
            ImageMessageActivity.handleResult(
                    resultCode,
                    data,
                    new ImageMessageResultListener() {
                        @Override
                        public void onAction(final String value, String params) {
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the action value is forwarded, and the params string is
                                    // not passed on.
                                    JNIHelper.onImgMsgActionTriggered(value);
                                }
                            });
                        }

                        @Override
                        public void onLink(final String value, String params) {
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    JNIHelper.onDeepLinkTriggered(value);
                                }
                            });
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
        }
    }


    /**
     * Can be called from any thread, because the dialog is built on the UI thread.
     */
    protected void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(DeltaDNAActivity.this)
                        .setTitle("Crossword Quiz")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    public void consumeFreeCoinsFromPush() {
        // Waits 7000 ms before reading the stored coins and then runs on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                int pendingCoins = data.getInt("pendingCoins",0);
                if(pendingCoins>0) {
                    // The count is reset before the coins are handed over, so a second scheduled
                    // run finds 0. For example, 50 stored coins send
                    // {"type":"push-coins","coins":50} once.
                    data.edit().putInt("pendingCoins", 0).apply();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "push-coins");
                        jsonObject.put("coins", pendingCoins);

                        final String jsonStr = jsonObject.toString();

                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                JNIHelper.onGiveMoreCoins(jsonStr);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },7000);
    }

    public void openDeepLink() {
        // Posted without delay, unlike the coin check, and reads the link on mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                final String pendingDeepLink = data.getString("pendingDeepLink","");
                // An empty string means no link is pending. The link is cleared before forwarding
                // so it is delivered only once.
                if(!pendingDeepLink.equals("")) {
                    data.edit().putString("pendingDeepLink","").apply();

                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JNIHelper.onDeepLinkTriggered(pendingDeepLink);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a new intent is followed by a resume, two coin checks are queued. Because apply()
        // updates the in-memory preferences at once, whichever runs first takes the coins and the
        // other finds 0.
        consumeFreeCoinsFromPush();
    }

    public String getUTCTimestamp() {
        // Builds a new formatter on each call, giving "yyyy-MM-dd HH:mm:ss" in GMT with US digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date());
    }

    public void setIAPCoinValues(String json){
        try {
            JSONObject object = new JSONObject(json);
            // Expects {"data":[...]}. A missing "data" key throws before clear(), so the old list
            // is kept. A non-integer element stops the loop and leaves a partly filled list.
            JSONArray arr = object.getJSONArray("data");
            SKUS_COINS.clear();
            for(int i=0;i<arr.length();i++){
                SKUS_COINS.add(arr.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
