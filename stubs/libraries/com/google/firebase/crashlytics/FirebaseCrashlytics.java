/*
 * Stand-in for Firebase Crashlytics, com.google.firebase.crashlytics (no registry serves it): a
 * crash reporter with no server. It keeps the user id and custom keys it is given and writes the
 * messages and exceptions it is handed to the Android log, tagged with them.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Singleton that records non-fatal exceptions and log messages.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Writes a non-fatal exception to the log, with the user id and keys set so far.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception (user " + userId + ", keys " + customKeys + ")", throwable);
    }

    /**
     * Writes a message to the log.
     */
    public void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Keeps the id of the current user for the following reports.
     */
    public void setUserId(String identifier) {
        userId = identifier;
    }

    /**
     * Keeps a key and its value for the following reports; a later value replaces an earlier one.
     */
    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
