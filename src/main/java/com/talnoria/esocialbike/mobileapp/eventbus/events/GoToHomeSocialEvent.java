package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Asks the main page to show the social tab.
 */
public class GoToHomeSocialEvent {
}
