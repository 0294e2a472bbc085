package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * The bike's antitheft has changed: "ANTITHEFT_ON" or "ANTITHEFT_OFF", with the sequence number
 * of the bike's notification (null when the change did not come from the bike).
 */
public class AntitheftStatusChangeEvent {

    public final String antitheftStatus;
    public final String sequenceNumber;
    public final boolean shouldShowMessage;

    /**
     * A change that the user is told of.
     */
    public AntitheftStatusChangeEvent(String antitheftStatus, String sequenceNumber) {
        this(antitheftStatus, sequenceNumber, true);
    }

    public AntitheftStatusChangeEvent(String antitheftStatus, String sequenceNumber, boolean shouldShowMessage) {
        this.antitheftStatus = antitheftStatus;
        this.sequenceNumber = sequenceNumber;
        this.shouldShowMessage = shouldShowMessage;
    }
}
