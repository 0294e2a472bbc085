package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * The bike reported an alarm, with the sequence number of its notification and the alarm cause.
 */
public class BikeInAlarmEvent {

    public final boolean isInAlarm;
    public final String sequenceNumber;
    public final Integer alarmCause;

    public BikeInAlarmEvent(boolean isInAlarm, String sequenceNumber, Integer alarmCause) {
        this.isInAlarm = isInAlarm;
        this.sequenceNumber = sequenceNumber;
        this.alarmCause = alarmCause;
    }
}
