package com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

/**
 * The historical averages and maxima of a bike. The statistics screen reads the getters by name.
 * Pace is in decimal minutes, cadence in rpm, power in watts; speeds are stored in m/s and given
 * in the current user's unit, so a current user is required.
 */
public class HistStats {

    private float avgCadence;
    private float avgMotorPower;
    private float avgPace;
    private float avgRiderPower;
    private float avgSpeed;
    private float maxCadence;
    private float maxMotorPower;
    private float maxRiderPower;
    private float maxSpeed;

    public float getAvgCadence() {
        return avgCadence;
    }

    public float getAvgMotorPower() {
        return avgMotorPower;
    }

    public float getAvgPace() {
        return avgPace;
    }

    public float getAvgRiderPower() {
        return avgRiderPower;
    }

    public float getAvgSpeed() {
        return (float) DistanceHelper.getSpeedInUserUnit(avgSpeed, UserSingleton.get().getUser().isMetric());
    }

    public float getMaxCadence() {
        return maxCadence;
    }

    public float getMaxMotorPower() {
        return maxMotorPower;
    }

    public float getMaxRiderPower() {
        return maxRiderPower;
    }

    public float getMaxSpeed() {
        return (float) DistanceHelper.getSpeedInUserUnit(maxSpeed, UserSingleton.get().getUser().isMetric());
    }
}
