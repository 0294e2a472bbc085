package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * The bike failed to switch its antitheft to the given status ("ANTITHEFT_ON" or "ANTITHEFT_OFF").
 */
public class AntitheftStatusChangeErrorEvent {

    public final String antitheftStatus;

    public AntitheftStatusChangeErrorEvent(String antitheftStatus) {
        this.antitheftStatus = antitheftStatus;
    }
}
