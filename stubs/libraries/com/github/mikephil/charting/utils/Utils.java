/*
 * Stand-in for MPAndroidChart's utilities, com.github.mikephil.charting (no registry serves it).
 */
package com.github.mikephil.charting.utils;

import android.os.Build;

/**
 * Chart helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The API level of the device.
     */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
