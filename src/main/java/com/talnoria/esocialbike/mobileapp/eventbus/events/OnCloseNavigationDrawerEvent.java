package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Asks the main page to close its navigation drawer.
 */
public class OnCloseNavigationDrawerEvent {
}
