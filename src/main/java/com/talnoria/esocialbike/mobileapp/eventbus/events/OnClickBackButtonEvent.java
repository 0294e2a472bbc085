package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Asks the main page to go back.
 */
public class OnClickBackButtonEvent {
}
