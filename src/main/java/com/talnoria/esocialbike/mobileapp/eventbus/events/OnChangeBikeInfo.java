package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Posted when the current bike's data has changed.
 */
public class OnChangeBikeInfo {
}
