/*
 * Stand-in for the old Places API's autocomplete filter, com.google.android.gms.location.places (no
 * registry serves it): the type of the filter argument of GeoDataClient.getAutocompletePredictions;
 * it holds nothing.
 */
package com.google.android.gms.location.places;

/**
 * A filter on the kinds of place an autocomplete search returns.
 */
public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
