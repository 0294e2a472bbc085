/*
 * Static helpers that forward a tag and message to the matching android.util.Log level, from
 * verbose to error; they keep no state, so calls need no order.
 */
package com.talnoria.esocialbike.mobileapp.lib.logger;

import android.util.Log;

/**
 * The app's logger: writes through android.util.Log with the given tag.
 */
public final class TalnoriaLogger {

    private TalnoriaLogger() {
    }

    public static void logVerbose(String tag, String message) {
        // String.valueOf logs a null message as the text "null", and each method below does the
        // same.
        Log.v(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
