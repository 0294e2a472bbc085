/*
 * Stand-in for the GPX parser's track segment, io.ticofab.androidgpxparser (no registry serves
 * it): the points of one trkseg element.
 */
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

/**
 * One segment of a track.
 */
public class TrackSegment {

    private final List<TrackPoint> trackPoints;

    public TrackSegment(List<TrackPoint> trackPoints) {
        this.trackPoints = trackPoints;
    }

    /**
     * The points in document order; empty when the segment has none.
     */
    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
