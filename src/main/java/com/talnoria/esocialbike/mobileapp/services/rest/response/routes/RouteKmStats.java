/*
 * Holds one kilometre's route statistics as serializable floats filled through setters; every
 * getter returns its stored value unchanged except speed, which is converted on each read into the
 * unit system of the current user.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.response.routes;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.io.Serializable;

public class RouteKmStats implements Serializable {

    private float cadence;

    private float elevation;

    private float elevationGain;

    private float elevationLoss;

    private float pace;

    private float speed;

    public float getCadence() {
        return cadence;
    }

    public float getElevation() {
        return elevation;
    }

    public float getElevationGain() {
        return elevationGain;
    }

    public float getElevationLoss() {
        return elevationLoss;
    }

    public float getPace() {
        return pace;
    }

    public float getSpeed() {
        // The stored speed is converted again on every call using the current user's isMetric
        // flag, so a later change of that setting changes the result; a null user here makes this
        // call throw.
        return (float) DistanceHelper.getSpeedInUserUnit(speed, UserSingleton.get().getUser().isMetric());
    }

    public void setCadence(float cadence) {
        this.cadence = cadence;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public void setSpeed(float speed) {
        // Stores the value as given; conversion happens only when reading.
        this.speed = speed;
    }
}
