package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Posted when the user's profile has been updated.
 */
public class OnProfileUpdatedEvent {
}
