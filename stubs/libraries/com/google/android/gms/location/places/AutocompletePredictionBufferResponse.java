/*
 * Stand-in for the old Places API's prediction buffer, com.google.android.gms.location.places (no
 * registry serves it): the predictions of one search, in the backend's order.
 */
package com.google.android.gms.location.places;

import java.util.Iterator;
import java.util.List;

/**
 * The predictions answering one autocomplete search.
 */
public class AutocompletePredictionBufferResponse implements Iterable<AutocompletePrediction> {

    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }
}
