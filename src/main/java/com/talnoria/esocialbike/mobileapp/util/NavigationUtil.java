package com.talnoria.esocialbike.mobileapp.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's location providers.
 */
public final class NavigationUtil {

    private NavigationUtil() {
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return true when the device has a GPS provider
     */
    public static boolean hasGpsModule(Context context) {
        return locationManager(context).getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return true when the device has a network location provider
     */
    public static boolean hasNetworkModule(Context context) {
        return locationManager(context).getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return true when the GPS provider is switched on
     */
    public static boolean isGpsEnabled(Context context) {
        return locationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
