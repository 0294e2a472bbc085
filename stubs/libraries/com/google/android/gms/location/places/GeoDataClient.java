/*
 * Stand-in for the old Places API client, com.google.android.gms.location.places (no registry
 * serves it): it hands each request to the Places SDK stand-in's client, which asks the app's
 * backend, and converts the answer on the main thread. Failures, such as an ApiException, pass
 * through to the returned task.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Finds places and their details.
 */
public class GeoDataClient {

    private final PlacesClient placesClient;

    GeoDataClient(PlacesClient placesClient) {
        this.placesClient = placesClient;
    }

    /**
     * The places matching the query within the bounds; the filter is not used.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(query)
                .setLocationRestriction(RectangularBounds.newInstance(bounds.southwest, bounds.northeast))
                .build();
        return placesClient.findAutocompletePredictions(request).continueWith(task -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (com.google.android.libraries.places.api.model.AutocompletePrediction prediction
                    : task.getResult().getAutocompletePredictions()) {
                predictions.add(new AutocompletePrediction(prediction.getPlaceId()));
            }
            return new AutocompletePredictionBufferResponse(predictions);
        });
    }

    /**
     * The address and position of the place with the given id.
     */
    public Task<PlaceBufferResponse> getPlaceById(String placeId) {
        List<com.google.android.libraries.places.api.model.Place.Field> fields = Arrays.asList(
                com.google.android.libraries.places.api.model.Place.Field.ID,
                com.google.android.libraries.places.api.model.Place.Field.LAT_LNG,
                com.google.android.libraries.places.api.model.Place.Field.ADDRESS);
        return placesClient.fetchPlace(FetchPlaceRequest.builder(placeId, fields).build()).continueWith(task -> {
            com.google.android.libraries.places.api.model.Place place = task.getResult().getPlace();
            return new PlaceBufferResponse(Collections.singletonList(new Place(place.getAddress(), place.getLatLng())));
        });
    }
}
