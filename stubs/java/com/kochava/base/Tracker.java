/*
 * Stand-in for Kochava's tracker. No attribution server is reached: the attribution of this
 * install is whatever a test or run sets with setAttribution, handed to the configured listener.
 * Configuration and events are recorded in the log under the tag "Kochava".
 */
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class Tracker {

    private static final String TAG = "Kochava";
    private static String sAttribution;

    private Tracker() {
    }

    /**
     * Sets the attribution, as JSON text, that the attribution server would answer for this
     * install; null for none.
     */
    public static void setAttribution(String attribution) {
        sAttribution = attribution;
    }

    public static void configure(final Configuration configuration) {
        Log.i(TAG, "configure " + configuration.mAppGuid);
        final String attribution = sAttribution;
        if (attribution != null && configuration.mListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    configuration.mListener.onAttributionUpdated(attribution);
                }
            });
        }
    }

    public static void sendEvent(String eventName, String eventData) {
        Log.i(TAG, "sendEvent " + eventName + " " + eventData);
    }

    public static final class Configuration {
        private String mAppGuid;
        private AttributionUpdateListener mListener;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            mAppGuid = appGuid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            mListener = listener;
            return this;
        }
    }
}
