/*
 * Stand-in for the Places SDK's place details response, com.google.android.libraries.places (no
 * registry serves it): the place the backend answered with.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/**
 * The details of the place asked for.
 */
public final class FetchPlaceResponse {

    private final Place place;

    FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
