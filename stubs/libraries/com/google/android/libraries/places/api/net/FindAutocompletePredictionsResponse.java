/*
 * Stand-in for the Places SDK's autocomplete response, com.google.android.libraries.places (no
 * registry serves it): the predictions the backend answered with.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

/**
 * The places found for an autocomplete request.
 */
public final class FindAutocompletePredictionsResponse {

    private final List<AutocompletePrediction> predictions;

    FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    /**
     * The predictions in the backend's order.
     */
    public List<AutocompletePrediction> getAutocompletePredictions() {
        return predictions;
    }
}
