/*
 * Stand-in for the GPX parser's track point, io.ticofab.androidgpxparser (no registry serves it):
 * the lat and lon attributes of one trkpt element, in degrees.
 */
package io.ticofab.androidgpxparser.parser.domain;

/**
 * One point of a track segment.
 */
public class TrackPoint {

    private final Double latitude;
    private final Double longitude;

    public TrackPoint(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
