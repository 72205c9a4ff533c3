/*
 * Stand-in for the DeltaDNA SDK's notification event receiver: turns the broadcasts below, which
 * the push service would send, into its six callbacks.
 */
package com.deltadna.android.sdk.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class EventReceiver extends BroadcastReceiver {

    private static final String PREFIX = "com.deltadna.android.sdk.notifications.";
    public static final String ACTION_REGISTERED = PREFIX + "REGISTERED";
    public static final String ACTION_REGISTRATION_FAILED = PREFIX + "REGISTRATION_FAILED";
    public static final String ACTION_MESSAGE_RECEIVED = PREFIX + "MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_POSTED = PREFIX + "NOTIFICATION_POSTED";
    public static final String ACTION_NOTIFICATION_OPENED = PREFIX + "NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = PREFIX + "NOTIFICATION_DISMISSED";

    /** Extras: the registration id (a String), the failure (a Throwable), the message and the notification. */
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_FAILURE = "failure";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_NOTIFICATION_INFO = "notification_info";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTERED.equals(action)) {
            onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (ACTION_REGISTRATION_FAILED.equals(action)) {
            onRegistrationFailed(context, (Throwable) intent.getSerializableExtra(EXTRA_FAILURE));
        } else if (ACTION_MESSAGE_RECEIVED.equals(action)) {
            onMessageReceived(context, (PushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        } else if (ACTION_NOTIFICATION_POSTED.equals(action)) {
            onNotificationPosted(context, (NotificationInfo) intent.getSerializableExtra(EXTRA_NOTIFICATION_INFO));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, (NotificationInfo) intent.getSerializableExtra(EXTRA_NOTIFICATION_INFO));
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, (NotificationInfo) intent.getSerializableExtra(EXTRA_NOTIFICATION_INFO));
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);
    protected abstract void onRegistrationFailed(Context context, Throwable cause);
    protected abstract void onMessageReceived(Context context, PushMessage message);
    protected abstract void onNotificationPosted(Context context, NotificationInfo info);
    protected abstract void onNotificationOpened(Context context, NotificationInfo info);
    protected abstract void onNotificationDismissed(Context context, NotificationInfo info);
}
