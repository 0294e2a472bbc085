package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * The bike link's state: "CONNECTED", "CONNECTING" or "DISCONNECTED".
 */
public class ConnectionStateEvent {

    public final String connectionState;

    public ConnectionStateEvent(String connectionState) {
        this.connectionState = connectionState;
    }
}
