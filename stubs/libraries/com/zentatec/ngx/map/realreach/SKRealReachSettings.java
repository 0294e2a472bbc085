/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the settings of a real reach
 * request, kept as given and read by the map view.
 */
package com.zentatec.ngx.map.realreach;

import com.zentatec.ngx.SKCoordinate;

/**
 * What area to compute: from where, how far and how.
 */
public class SKRealReachSettings {

    /** Unit of the range. */
    public enum SKRealReachMeasurementUnit {
        METER
    }

    /** Means of transport. */
    public enum SKRealReachVehicleType {
        BICYCLE
    }

    private SKCoordinate location;
    private SKRealReachMeasurementUnit measurementUnit = SKRealReachMeasurementUnit.METER;
    private float range;
    private SKRealReachVehicleType transportMode;
    private boolean roundTrip;

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public void setMeasurementUnit(SKRealReachMeasurementUnit measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    /**
     * @return the range, in the measurement unit
     */
    public float getRange() {
        return range;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void setTransportMode(SKRealReachVehicleType transportMode) {
        this.transportMode = transportMode;
    }

    public boolean isRoundTrip() {
        return roundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }
}
