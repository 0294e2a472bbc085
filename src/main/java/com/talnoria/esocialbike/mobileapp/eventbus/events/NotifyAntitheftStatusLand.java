package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Tells the landscape bike panel whether the antitheft is on.
 */
public class NotifyAntitheftStatusLand {

    public final boolean antitheftStatus;

    public NotifyAntitheftStatusLand(boolean antitheftStatus) {
        this.antitheftStatus = antitheftStatus;
    }
}
