package com.talnoria.esocialbike.mobileapp.model.helpers.os;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's settings.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    /**
     * @return the location mode, one of Settings.Secure.LOCATION_MODE_*; off when unknown
     */
    public static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }
}
