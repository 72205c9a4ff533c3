/*
 * Stand-in for the DeltaDNA SDK's push message: its title and its data.
 */
package com.deltadna.android.sdk.notifications;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushMessage implements Serializable {

    public final String title;
    public final Map<String, String> data;

    public PushMessage(String title, Map<String, String> data) {
        this.title = title;
        this.data = new HashMap<>(data);
    }
}
