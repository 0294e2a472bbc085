package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Tells whether the navigation page of the main page is selected.
 */
public class OnNavigationPageSelectedEvent {

    public final boolean selected;

    public OnNavigationPageSelectedEvent(boolean selected) {
        this.selected = selected;
    }
}
