package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Asks the main page to show the cockpit tab.
 */
public class GoToHomeCockpitEvent {
}
