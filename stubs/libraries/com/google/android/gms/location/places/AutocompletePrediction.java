/*
 * Stand-in for the old Places API's autocomplete prediction, com.google.android.gms.location.places
 * (no registry serves it): the id of one place the backend found.
 */
package com.google.android.gms.location.places;

/**
 * A place suggested for the text typed so far.
 */
public class AutocompletePrediction {

    private final String placeId;

    AutocompletePrediction(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceId() {
        return placeId;
    }
}
