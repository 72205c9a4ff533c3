/*
 * Stand-in for the DeltaDNA SDK's analytics event: a name and its parameters.
 */
package com.deltadna.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Event {

    private final String mName;
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public Event(String name) {
        mName = name;
    }

    public Event putParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    String getName() {
        return mName;
    }

    JSONObject getParams() {
        return new JSONObject(mParams);
    }
}
