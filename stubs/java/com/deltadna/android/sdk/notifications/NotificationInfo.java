/*
 * Stand-in for the DeltaDNA SDK's notification info: the notification's id and its message.
 */
package com.deltadna.android.sdk.notifications;

import java.io.Serializable;

public class NotificationInfo implements Serializable {

    public final int id;
    public final PushMessage message;

    public NotificationInfo(int id, PushMessage message) {
        this.id = id;
        this.message = message;
    }
}
