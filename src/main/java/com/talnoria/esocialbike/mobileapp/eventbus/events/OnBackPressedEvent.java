package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Posted when the user presses back on a route screen.
 */
public class OnBackPressedEvent {
}
