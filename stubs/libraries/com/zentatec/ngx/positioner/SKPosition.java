/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a position fix, made from a
 * coordinate or from an Android Location.
 */
package com.zentatec.ngx.positioner;

import android.location.Location;
import android.os.Build;

import com.zentatec.ngx.SKCoordinate;

/**
 * A position: coordinate, altitude, accuracies, speed and heading.
 */
public class SKPosition {

    private final SKCoordinate coordinate;
    private double altitude;
    private double horizontalAccuracy;
    private double verticalAccuracy;
    private double speed;
    private double heading;

    public SKPosition(double latitude, double longitude) {
        this.coordinate = new SKCoordinate(latitude, longitude);
    }

    /**
     * A position with the values of the location; those the location lacks stay 0.
     */
    SKPosition(Location location) {
        this(location.getLatitude(), location.getLongitude());
        this.altitude = location.getAltitude();
        this.horizontalAccuracy = location.getAccuracy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.verticalAccuracy = location.getVerticalAccuracyMeters();
        }
        this.speed = location.getSpeed();
        this.heading = location.getBearing();
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }

    /**
     * @return metres above the WGS84 ellipsoid
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * @return in metres
     */
    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    /**
     * @return in metres
     */
    public double getVerticalAccuracy() {
        return verticalAccuracy;
    }

    /**
     * @return in metres per second
     */
    public double getSpeed() {
        return speed;
    }

    /**
     * @return in degrees clockwise from north
     */
    public double getHeading() {
        return heading;
    }
}
