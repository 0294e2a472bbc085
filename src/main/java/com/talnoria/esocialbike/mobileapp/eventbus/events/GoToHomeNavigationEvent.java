package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Asks the main page to show the navigation tab.
 */
public class GoToHomeNavigationEvent {
}
