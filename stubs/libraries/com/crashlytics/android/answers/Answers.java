/*
 * Stand-in for Crashlytics Answers, com.crashlytics.android.answers (no registry serves it): an
 * analytics client with no server. It writes each event it is handed to the Android log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Singleton that logs analytics events.
 */
public class Answers {

    private static final String TAG = "Answers";
    private static Answers instance;

    private Answers() {
    }

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    /**
     * Writes a content view event to the log.
     */
    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, event.toString());
    }
}
