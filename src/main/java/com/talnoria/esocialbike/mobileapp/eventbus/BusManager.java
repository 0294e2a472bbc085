package com.talnoria.esocialbike.mobileapp.eventbus;

import com.squareup.otto.Bus;

/**
 * The app's one event bus (Otto). Events are posted, and subscribers registered, on the main
 * thread.
 */
public final class BusManager extends Bus {

    private static final BusManager INSTANCE = new BusManager();

    private BusManager() {
    }

    public static BusManager getInstance() {
        return INSTANCE;
    }
}
