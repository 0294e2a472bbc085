/*
 * Stand-in for the GPX parser's track, io.ticofab.androidgpxparser (no registry serves it): the
 * segments of one trk element.
 */
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

/**
 * One track of a GPX document.
 */
public class Track {

    private final List<TrackSegment> trackSegments;

    public Track(List<TrackSegment> trackSegments) {
        this.trackSegments = trackSegments;
    }

    /**
     * The segments in document order; empty when the track has none.
     */
    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }
}
