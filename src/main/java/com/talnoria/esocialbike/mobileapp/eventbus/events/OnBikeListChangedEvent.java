package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Tells whether the user's bike list has changed.
 */
public class OnBikeListChangedEvent {

    public final boolean bikeListChanged;

    public OnBikeListChangedEvent(boolean bikeListChanged) {
        this.bikeListChanged = bikeListChanged;
    }
}
