/*
 * Stand-in for Crashlytics Answers, which is not served here: each custom event is recorded in
 * the log under the tag "Answers".
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom " + event.getName() + " " + event.getAttributes());
    }
}
