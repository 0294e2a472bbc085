package com.talnoria.esocialbike.mobileapp.util.manager;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;

/**
 * Adds up the time ridden since it was last sent to the server: the time between speed reports
 * while the bike is connected and moving.
 */
public final class RideTimeManager {

    /** Below this GPS speed (m/s, about 2 km/h) the bike counts as standing. */
    private static final double MIN_GPS_SPEED = 0.56;

    private static RideTimeManager instance;

    private long lastMovingTime;
    private long deltaRideTimeMillis;

    private RideTimeManager() {
    }

    public static RideTimeManager get() {
        if (instance == null) {
            instance = new RideTimeManager();
        }
        return instance;
    }

    /**
     * @param fromGps true for a speed from the location, false for one from the bike
     * @param speed   the speed in m/s
     */
    public void reportNewSpeed(boolean fromGps, double speed) {
        if (!BTConnectionManager.isBikeConnected()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastMovingTime != 0) {
            deltaRideTimeMillis += now - lastMovingTime;
        }
        boolean moving = fromGps ? speed >= MIN_GPS_SPEED : speed > 0;
        lastMovingTime = moving ? now : 0;
    }

    /**
     * Forgets the last report, as for a new bike connection; the time not yet sent stays.
     */
    public void resetInstance() {
        lastMovingTime = 0;
    }

    /**
     * The ride time has been sent: it starts again from zero.
     */
    public void onDeltaCommunicationSuccess() {
        deltaRideTimeMillis = 0;
    }
}
