/*
 * Stand-in for the DeltaDNA SDK's push notification registration. No push service is reached:
 * registering and unregistering are recorded in the log under the tag "DDNANotifications".
 */
package com.deltadna.android.sdk.notifications;

import android.content.Context;
import android.util.Log;

public final class DDNANotifications {

    private static final String TAG = "DDNANotifications";

    private DDNANotifications() {
    }

    public static void register(Context context) {
        Log.i(TAG, "register " + context.getPackageName());
    }

    public static void unregister(Context context) {
        Log.i(TAG, "unregister " + context.getPackageName());
    }
}
