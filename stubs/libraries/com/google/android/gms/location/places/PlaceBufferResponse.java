/*
 * Stand-in for the old Places API's place buffer, com.google.android.gms.location.places (no
 * registry serves it): the places of one details request.
 */
package com.google.android.gms.location.places;

import java.util.List;

/**
 * The places answering one details request.
 */
public class PlaceBufferResponse {

    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public Place get(int index) {
        return places.get(index);
    }
}
