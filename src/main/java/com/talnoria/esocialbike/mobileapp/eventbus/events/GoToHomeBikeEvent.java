package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Asks the main page to show the bike tab.
 */
public class GoToHomeBikeEvent {
}
