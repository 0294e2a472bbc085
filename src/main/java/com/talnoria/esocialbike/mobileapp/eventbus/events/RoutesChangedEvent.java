package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Posted when the user's routes have changed.
 */
public class RoutesChangedEvent {
}
