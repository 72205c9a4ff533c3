/*
 * Hands each received broadcast to a newly created Tenjin referrer receiver, passing the same
 * context and intent unchanged.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tenjin.android.TenjinReferrerReceiver;

public class InstallReferrerReciever extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
        new TenjinReferrerReceiver().onReceive(context, intent);
    }
    
}
