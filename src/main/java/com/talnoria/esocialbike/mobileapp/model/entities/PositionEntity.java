package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * A position of an alarm route, in degrees.
 */
public class PositionEntity {

    private double latitude;

    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
