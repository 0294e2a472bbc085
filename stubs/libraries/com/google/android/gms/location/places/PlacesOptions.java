/*
 * Stand-in for the old Places API's options, com.google.android.gms.location.places (no registry
 * serves it): the type of the options argument of Places.getGeoDataClient; it holds nothing.
 */
package com.google.android.gms.location.places;

/**
 * Options of the Places API clients.
 */
public final class PlacesOptions {

    private PlacesOptions() {
    }
}
