package com.talnoria.esocialbike.mobileapp.eventbus.events;

import com.talnoria.esocialbike.mobileapp.model.dto.maps.place.Prediction;

/**
 * A suggested destination was tapped: the place prediction and its description.
 */
public class NavigationDestinationItemClicked {

    public final Prediction prediction;
    public final String description;

    public NavigationDestinationItemClicked(Prediction prediction, String description) {
        this.prediction = prediction;
        this.description = description;
    }
}
