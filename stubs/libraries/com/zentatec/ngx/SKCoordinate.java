/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a latitude/longitude pair,
 * kept as given.
 */
package com.zentatec.ngx;

/**
 * A geographic coordinate in degrees.
 */
public class SKCoordinate {

    private final double latitude;
    private final double longitude;

    public SKCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
