/*
 * Receives the SDK's push notification callbacks, and only an opened notification leads to any
 * action. Its data may carry bonusCoins, which are added to any pendingCoins already stored, and a
 * link, which is stored as pendingDeepLink. Both go to default SharedPreferences, where
 * DeltaDNAActivity later reads and clears them. A notificationOpened event is then recorded with
 * the message title.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.notifications.EventReceiver;
import com.deltadna.android.sdk.notifications.NotificationInfo;
import com.deltadna.android.sdk.notifications.PushMessage;

public class DeltaDNAPushReceiver extends EventReceiver {

    private final static String TAG = "DeltaDNAPushReceiver";

    @Override
    protected void onRegistered(Context context, String registrationId) {

    }

    @Override
    protected void onRegistrationFailed(Context context, Throwable cause) {

    }

    @Override
    protected void onMessageReceived(Context context, PushMessage message) {

    }

    @Override
    protected void onNotificationPosted(Context context, NotificationInfo info) {

    }

    @Override
    protected void onNotificationOpened(Context context, NotificationInfo info) {
        if(info.message.data.containsKey("bonusCoins")){
            // The value must parse as an integer. Coins accumulate until the activity consumes
            // them, so 20 stored plus 30 leaves 50 pending.
            int coins = Integer.valueOf(info.message.data.get("bonusCoins"));
            SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            int pendingCoins = data.getInt("pendingCoins",0);
            data.edit().putInt("pendingCoins", pendingCoins+coins).apply();
        }
        if(info.message.data.containsKey("link")){
            String deepLink = info.message.data.get("link");
            SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // Overwrites any link not yet consumed, so only the latest is delivered.
            data.edit().putString("pendingDeepLink", deepLink).apply();
        }
        // Recorded for every opened notification, whether or not it carried coins or a link.
        DDNA.instance().recordEvent(new Event("notificationOpened").putParam("notificationName",info.message.title));
    }

    @Override
    protected void onNotificationDismissed(Context context, NotificationInfo info) {

    }
}
