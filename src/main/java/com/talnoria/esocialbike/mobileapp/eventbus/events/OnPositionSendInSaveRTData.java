package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Posted when the bike's position has been sent with its real-time data.
 */
public class OnPositionSendInSaveRTData {
}
