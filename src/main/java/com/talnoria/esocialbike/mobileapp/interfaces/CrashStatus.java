package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * The crash detection states written to the bike.
 */
public enum CrashStatus {
    CRASH_ON,
    CRASH_OFF,
    CRASH_RESET
}
