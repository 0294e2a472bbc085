/*
 * Stand-in for the Places SDK's place details request, com.google.android.libraries.places (no
 * registry serves it): a place id and the details wanted.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

/**
 * A request for the details of one place.
 */
public final class FetchPlaceRequest {

    final String placeId;
    final List<Place.Field> placeFields;

    private FetchPlaceRequest(String placeId, List<Place.Field> placeFields) {
        this.placeId = placeId;
        this.placeFields = placeFields;
    }

    public static Builder builder(String placeId, List<Place.Field> placeFields) {
        return new Builder(placeId, placeFields);
    }

    /**
     * Collects the parts of a request.
     */
    public static final class Builder {

        private final String placeId;
        private final List<Place.Field> placeFields;

        private Builder(String placeId, List<Place.Field> placeFields) {
            this.placeId = placeId;
            this.placeFields = placeFields;
        }

        public FetchPlaceRequest build() {
            return new FetchPlaceRequest(placeId, placeFields);
        }
    }
}
