package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Tells the landscape bike panel whether the bike is in alarm.
 */
public class NotifyAlarmLand {

    public final boolean isInAlarm;

    public NotifyAlarmLand(boolean isInAlarm) {
        this.isInAlarm = isInAlarm;
    }
}
