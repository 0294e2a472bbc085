package com.talnoria.esocialbike.mobileapp.services.rest.response;

/**
 * Answer of the reach calculation: the distance the bike can still ride.
 */
public class CalculateReachResponse {

    private double calculatedRange;

    public double getCalculatedRange() {
        return calculatedRange;
    }
}
