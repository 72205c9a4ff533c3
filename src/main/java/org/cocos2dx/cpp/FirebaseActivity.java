/*
 * Connects the game activity to Firebase and passes the results to the game. onCreate gets the
 * analytics and remote-config instances first, then starts three asynchronous jobs: reading the
 * installation ID and token into fields, fetching remote config, and resolving any dynamic link in
 * the launch intent. Remote-config values and deep-link paths go to the game through JNIHelper on
 * the GL thread. The class also logs analytics events from a name and a JSON string, works out the
 * user's country, shows error dialogs and reports each touch to a touch-detection utility.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FirebaseActivity extends SocialImplActivity
{
    /**
     * Remote-config parameter names; each one gets a default in fetchRemoteConfig and is read back
     * under the same key into the JSON sent to the game, so a new key must be added in both
     * places.
     */
    public static final String PARAM_HINT_COST_EXPOSE = "expose_hint_cost";
    public static final String PARAM_HINT_COST_REMOVE = "remove_hint_cost";
    public static final String PARAM_HINT_COST_SOLVE = "solve_hint_cost";
    public static final String PARAM_CATEGORY_PRICE = "category_price";
    public static final String PARAM_BIG_PACK_REWARD = "big_pack_reward";
    public static final String PARAM_HUGE_PACK_REWARD = "huge_pack_reward";
    public static final String PARAM_BIGGER_PACK_REWARD = "bigger_pack_reward";
    public static final String PARAM_GOLD_MINE_REWARD = "gold_mine_reward";
    public static final String PARAM_BURIED_TREASURE_REWARD = "buried_treasure_reward";
    public static final String PARAM_DAILY_QUIZ_PRICE = "daily_quiz_price";
    public static final String PARAM_PIGGY_MULTIPLIER = "piggy_multiplier";
    public static final String PARAM_STARTING_COIN = "starting_coin_amount";
    public static final String PARAM_DOUBLE_REWARD_INTERVAL = "double_your_rewards_interval";
    public static final String PARAM_BONUS_COIN_RANGE = "bonus_coin_range";
    public static final String PARAM_BONUS_COIN_INTERVAL = "bonus_coin_schedule";
    
    /**
     * These two are string parameters whose default is the empty string.
     */
    public static final String PARAM_CHEST_STRING = "chest_string";
    public static final String PARAM_ITEM_SALE = "item_sale";

    /**
     * Used only inside this class, but still sent to the game with the other values.
     */
    private static final String PARAM_CRITICAL_UPDATE = "critical_update";
    private static final String PARAM_RATE_APP = "rate_the_app";

    private static final String TAG = "FirebaseActivity";

    /**
     * Set in onCreate; trackFirebaseEvent dereferences it, so events can only be logged after
     * onCreate has run.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Both stay empty until their asynchronous lookups finish, and stay empty if a lookup fails,
     * so readers must handle "".
     */
    protected String mFirebaseToken = "";
    protected String mFirebaseInstanceID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // get token
        fetchRegistrationToken();

        // fetch config params
        fetchRemoteConfig();

        // handle deeplinks
        checkDeeplinks(true, getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A link that arrives while the activity is already running is checked with isCreate
        // false, which gives the short wait.
        super.onNewIntent(intent);

        // handle deeplinks
        checkDeeplinks(false, intent);
    }

    private void fetchRegistrationToken()
    {
        // The two requests are independent, so either field may be filled first.
        run(() -> {
            FirebaseInstallations.getInstance().getId()
                    .addOnCompleteListener(task ->
                    {
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // The installation ID is also attached to Adjust sessions as
                        // "app_instance_id", but only once this lookup succeeds.
                        mFirebaseInstanceID = task.getResult();
                        Adjust.addSessionCallbackParameter("app_instance_id", mFirebaseInstanceID);
                    });

            // Passing true asks for a fresh token rather than a cached one.
            FirebaseInstallations.getInstance().getToken(true)
                    .addOnCompleteListener(task ->
                    {
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "getToken failed", task.getException());
                            return;
                        }

                        mFirebaseToken = task.getResult().getToken();
                    });
        });
    }
    
    /**
     * eventName must not be empty, because charAt(0) would then throw an exception that the
     * JSONException catch does not handle.
     */
    public void trackFirebaseEvent(String eventName, String jsonParams)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(eventName);
        // A name that starts with a digit gets a "p" prefix, and spaces become underscores: "2
        // Stars Won" becomes "p2_stars_won".
        if(Character.isDigit(eventName.charAt(0))) sb.insert(0, 'p');
        eventName = sb.toString().replaceAll(" ", "_").toLowerCase(Locale.US);

        try
        {
            // A null or empty params string logs the event without parameters.
            if(TextUtils.isEmpty(jsonParams))
            {
                mFirebaseAnalytics.logEvent(eventName, null);
            }
            else
            {
                JSONObject json = new JSONObject(jsonParams);
                Iterator keys = json.keys();

                Bundle params = new Bundle();
                while (keys.hasNext())
                {
                    String nextString = (String) keys.next();
                    // Keys are normalised like the event name, so "Coin Count" becomes
                    // "coin_count".
                    String key = nextString.replaceAll(" ", "_").toLowerCase(Locale.US);
                    // The value's runtime class decides the Bundle type. Values of any other
                    // class, such as nested objects or arrays, are silently left out.
                    Class valueClass = json.get(nextString).getClass();

                    if(valueClass == String.class)
                    {
                        // String values are also lowercased with underscores for spaces, but with
                        // the default locale rather than Locale.US.
                        params.putString(key, json.getString(nextString).replaceAll(" ", "_").toLowerCase());
                    }
                    else if(valueClass == Integer.class) params.putInt(key, json.getInt(nextString));
                    else if(valueClass == Double.class) params.putDouble(key, json.getDouble(nextString));
                    else if(valueClass == Boolean.class) params.putBoolean(key, json.getBoolean(nextString));
                }

                mFirebaseAnalytics.logEvent(eventName, params);
            }
        }
        catch (JSONException e)
        {
            // Malformed JSON logs the stack trace and sends no event at all.
            e.printStackTrace();
        }
    }

    @Override
    public void trackFacebookLogin() {
        // Sends a parameterless "login" event.
        trackFirebaseEvent("login", "");
    }

    private void fetchRemoteConfig()
    {
        run(() -> {
            // setup default values
            Map<String, Object> remoteConfigMap = new HashMap<>();
            // These defaults apply to any key the fetched config does not supply; for example,
            // without a server value, getLong(PARAM_HINT_COST_SOLVE) returns 35.
            remoteConfigMap.put(PARAM_HINT_COST_EXPOSE, 20);
            remoteConfigMap.put(PARAM_HINT_COST_REMOVE, 20);
            remoteConfigMap.put(PARAM_HINT_COST_SOLVE, 35);
            remoteConfigMap.put(PARAM_CATEGORY_PRICE, 200);
            remoteConfigMap.put(PARAM_BIG_PACK_REWARD, 150);
            remoteConfigMap.put(PARAM_HUGE_PACK_REWARD, 325);
            remoteConfigMap.put(PARAM_BIGGER_PACK_REWARD, 850);
            remoteConfigMap.put(PARAM_GOLD_MINE_REWARD, 1850);
            remoteConfigMap.put(PARAM_BURIED_TREASURE_REWARD, 4000);
            remoteConfigMap.put(PARAM_DAILY_QUIZ_PRICE, 25);
            remoteConfigMap.put(PARAM_STARTING_COIN, 100);
            remoteConfigMap.put(PARAM_PIGGY_MULTIPLIER, 3);

            remoteConfigMap.put(PARAM_CRITICAL_UPDATE, 0);
            remoteConfigMap.put(PARAM_RATE_APP, 1);
            remoteConfigMap.put(PARAM_BONUS_COIN_INTERVAL, "");
            remoteConfigMap.put(PARAM_BONUS_COIN_RANGE, "");
            remoteConfigMap.put(PARAM_DOUBLE_REWARD_INTERVAL, "");

            remoteConfigMap.put(PARAM_ITEM_SALE, "");
            remoteConfigMap.put(PARAM_CHEST_STRING, "");
            mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigMap);

            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, task -> {
                        try
                        {
                            // On failure nothing is sent, so the game keeps whatever values it
                            // already had.
                            if (task.isSuccessful())
                            {
                                // The result only says whether newly fetched values were
                                // activated; the JSON is built either way.
                                boolean updated = task.getResult();
                                Log.d(TAG, "Config params updated: " + updated);

                                JSONObject rcJson = new JSONObject();
                                rcJson.put(PARAM_HINT_COST_EXPOSE, mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_EXPOSE));
                                rcJson.put(PARAM_HINT_COST_REMOVE, mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_REMOVE));
                                rcJson.put(PARAM_HINT_COST_SOLVE, mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_SOLVE));
                                rcJson.put(PARAM_CATEGORY_PRICE, mFirebaseRemoteConfig.getLong(PARAM_CATEGORY_PRICE));
                                rcJson.put(PARAM_BIG_PACK_REWARD, mFirebaseRemoteConfig.getLong(PARAM_BIG_PACK_REWARD));
                                rcJson.put(PARAM_HUGE_PACK_REWARD, mFirebaseRemoteConfig.getLong(PARAM_HUGE_PACK_REWARD));
                                rcJson.put(PARAM_BIGGER_PACK_REWARD, mFirebaseRemoteConfig.getLong(PARAM_BIGGER_PACK_REWARD));
                                rcJson.put(PARAM_GOLD_MINE_REWARD, mFirebaseRemoteConfig.getLong(PARAM_GOLD_MINE_REWARD));
                                rcJson.put(PARAM_BURIED_TREASURE_REWARD, mFirebaseRemoteConfig.getLong(PARAM_BURIED_TREASURE_REWARD));
                                rcJson.put(PARAM_DAILY_QUIZ_PRICE, mFirebaseRemoteConfig.getLong(PARAM_DAILY_QUIZ_PRICE));
                                rcJson.put(PARAM_STARTING_COIN, mFirebaseRemoteConfig.getLong(PARAM_STARTING_COIN));
                                rcJson.put(PARAM_PIGGY_MULTIPLIER, mFirebaseRemoteConfig.getLong(PARAM_PIGGY_MULTIPLIER));

                                // Numeric keys are read with getLong and the string keys with
                                // getString, matching the types of their defaults.
                                rcJson.put(PARAM_CRITICAL_UPDATE, mFirebaseRemoteConfig.getLong(PARAM_CRITICAL_UPDATE));
                                rcJson.put(PARAM_RATE_APP, mFirebaseRemoteConfig.getLong(PARAM_RATE_APP));
                                rcJson.put(PARAM_BONUS_COIN_INTERVAL, mFirebaseRemoteConfig.getString(PARAM_BONUS_COIN_INTERVAL));
                                rcJson.put(PARAM_BONUS_COIN_RANGE, mFirebaseRemoteConfig.getString(PARAM_BONUS_COIN_RANGE));
                                rcJson.put(PARAM_DOUBLE_REWARD_INTERVAL, mFirebaseRemoteConfig.getString(PARAM_DOUBLE_REWARD_INTERVAL));
                                rcJson.put(PARAM_ITEM_SALE, mFirebaseRemoteConfig.getString(PARAM_ITEM_SALE));
                                rcJson.put(PARAM_CHEST_STRING, mFirebaseRemoteConfig.getString(PARAM_CHEST_STRING));

                                // Built here and handed over as one JSON string, so the game gets
                                // every parameter in a single call.
                                runOnGLThread(() -> JNIHelper.handleRemoteConfig(rcJson.toString()));
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    });
        });
    }

    public void checkDeeplinks(boolean isCreate, Intent intent)
    {
        run(() -> {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this, pendingDynamicLinkData -> {
                        // Success with null data means the intent carried no dynamic link.
                        if(pendingDynamicLinkData != null)
                        {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            Log.d(TAG, deepLink.getPath());

                            // give the deeplink handling to the game with a delay
                            // also wait much longer time if it's a cold start
                            run(() -> runOnGLThread(() -> JNIHelper.handleDeeplink(deepLink.getPath())), isCreate ? 6000 : 100);
                        }
                        else
                        {
                            Log.d(TAG, "no_deeplink");
                        }
                    })
                    .addOnFailureListener(this, ex -> Log.d(TAG, "getDynamicLink:onFailure", ex));
        });
    }

    /**
     * Tries the SIM country first, then the network country, then the configuration locale. The
     * first two are uppercased, for example "us" becomes "US".
     */
    public String getUserCountry() {
        try
        {
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase(Locale.US);
                }
            }

            // Locale-based results are not uppercased and can be empty when the locale has no
            // country.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return getContext().getResources().getConfiguration().getLocales().get(0).getCountry();
            else
                return getContext().getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when an exception is thrown along the way.
        return "UNKNOWN";
    }

    protected void showError(String errorMessage)
    {
        // Posted to the UI thread, so it can be called from any thread, including the GL thread.
        // The OK button has no listener and just closes the dialog.
        runOnUiThread(() -> {
            new AlertDialog.Builder(this)
                    .setTitle("Crossword Quiz")
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch event is reported to the detection utility before normal dispatch, and it
        // does not change the returned result.
        DetectTouchUtils.activityOnTouch("org.coco2dx", ev);

        return super.dispatchTouchEvent(ev);
    }
}
