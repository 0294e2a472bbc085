/*
 * Compares the running device's SDK_INT with a given API level so callers can guard platform
 * calls.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.os;

import android.os.Build;

/**
 * Compares the device's Android API level.
 */
public final class ApiLevelHelper {

    private ApiLevelHelper() {
    }

    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Exact complement of isAtLeast for the same level.
     */
    public static boolean isLowerThan(int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }
}
