package com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats;

/**
 * The average rider and motor power of a bike over one step of its statistics chart, in watts.
 */
public class BikeKm {

    private float avgMotorPower;

    private float avgRiderPower;

    public float getAvgMotorPower() {
        return avgMotorPower;
    }

    public float getAvgRiderPower() {
        return avgRiderPower;
    }
}
