package com.talnoria.esocialbike.mobileapp.eventbus;

import com.squareup.otto.Bus;

/**
 * Holds the app's one event bus. Events are posted, and subscribers registered, on the main
 * thread.
 */
public final class BusManager {

    private static final Bus BUS = new Bus();

    private BusManager() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
