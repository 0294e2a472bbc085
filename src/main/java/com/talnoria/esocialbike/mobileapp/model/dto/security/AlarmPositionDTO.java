package com.talnoria.esocialbike.mobileapp.model.dto.security;

/**
 * A position of a bike recorded while its alarm was on, in degrees.
 */
public class AlarmPositionDTO {

    private Double latitude;

    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
