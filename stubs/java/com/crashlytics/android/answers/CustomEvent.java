/*
 * Stand-in for Crashlytics Answers' custom event: a name and its attributes.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomEvent {

    private final String mName;
    private final Map<String, Object> mAttributes = new LinkedHashMap<>();

    public CustomEvent(String name) {
        mName = name;
    }

    /**
     * Keeps any key and value; Answers itself drops attributes past its count and length limits.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        mAttributes.put(key, value);
        return this;
    }

    String getName() {
        return mName;
    }

    JSONObject getAttributes() {
        return new JSONObject(mAttributes);
    }
}
