/*
 * Stand-in for the DeltaDNA SDK's engagement: a request at a decision point and its response.
 */
package com.deltadna.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Engagement {

    private final String mDecisionPoint;
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private JSONObject mResponse;

    public Engagement(String decisionPoint) {
        mDecisionPoint = decisionPoint;
    }

    public Engagement putParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public String getDecisionPoint() {
        return mDecisionPoint;
    }

    public boolean isSuccessful() {
        return mResponse != null;
    }

    public JSONObject getJson() {
        return mResponse;
    }

    JSONObject getParams() {
        return new JSONObject(mParams);
    }

    void setResponse(JSONObject response) {
        mResponse = response;
    }
}
