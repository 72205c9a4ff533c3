/*
 * Stand-in for Tenjin's install referrer receiver: keeps the referrer of the install broadcast in
 * its own preferences, for the attribution that Tenjin's server would make, and records it in the
 * log under the tag "Tenjin".
 */
package com.tenjin.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TenjinReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "Tenjin";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        context.getSharedPreferences("tenjinInstallPreferences", Context.MODE_PRIVATE)
                .edit().putString("referrer", referrer).apply();
        Log.i(TAG, "referrer " + referrer);
    }
}
