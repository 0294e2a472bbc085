/*
 * Stand-in for the old Places API entry point, com.google.android.gms.location.places (no registry
 * serves it): its GeoDataClient asks the app's backend through the Places SDK stand-in
 * (com.google.android.libraries.places), which reads the backend's base URL from the app's assets.
 */
package com.google.android.gms.location.places;

import android.content.Context;

/**
 * Makes the clients of the old Places API.
 */
public final class Places {

    private Places() {
    }

    /**
     * A client for place searches and details; the options are not used.
     */
    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient(com.google.android.libraries.places.api.Places.createClient(context));
    }
}
