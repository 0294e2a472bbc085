package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * The user is leaving the navigation page, from the given part of the screen.
 */
public class OnUserIsLeavingNavigationEvent {

    public enum FromSection {
        BACK_BUTTON,
        NAV_DRAWER
    }

    public final FromSection fromSection;

    public OnUserIsLeavingNavigationEvent(FromSection fromSection) {
        this.fromSection = fromSection;
    }
}
