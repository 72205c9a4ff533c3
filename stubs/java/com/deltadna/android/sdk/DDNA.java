/*
 * Stand-in for the DeltaDNA analytics SDK, which is not served here. It records each event in the
 * log under the tag "DDNA" and answers engagements from a local engage table.
 */
package com.deltadna.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.deltadna.android.sdk.listeners.EngageListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DDNA {

    private static final String TAG = "DDNA";
    private static DDNA sInstance;

    private final Map<String, JSONObject> mEngageTable = new HashMap<>();

    public static synchronized DDNA instance() {
        if (sInstance == null) {
            sInstance = new DDNA();
        }
        return sInstance;
    }

    public void startSdk() {
        Log.i(TAG, "startSdk");
    }

    public void stopSdk() {
        Log.i(TAG, "stopSdk");
    }

    public void recordEvent(Event event) {
        Log.i(TAG, "recordEvent " + event.getName() + " " + event.getParams());
    }

    /**
     * Fills the engage table, as the campaigns on DeltaDNA's platform would: requests at this
     * decision point are answered with the response, or with an empty one when the point has none.
     */
    public void putEngageResponse(String decisionPoint, JSONObject response) {
        mEngageTable.put(decisionPoint, response);
    }

    public <E extends Engagement> void requestEngagement(final E engagement, final EngageListener<E> listener) {
        Log.i(TAG, "requestEngagement " + engagement.getDecisionPoint() + " " + engagement.getParams());
        JSONObject response = mEngageTable.get(engagement.getDecisionPoint());
        engagement.setResponse(response != null ? response : new JSONObject());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(engagement);
            }
        });
    }
}
