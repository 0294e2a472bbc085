/*
 * Stand-in for the GPX parser's document, io.ticofab.androidgpxparser (no registry serves it): the
 * tracks that GPXParser read.
 */
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

/**
 * A parsed GPX document.
 */
public class Gpx {

    private final List<Track> tracks;

    public Gpx(List<Track> tracks) {
        this.tracks = tracks;
    }

    /**
     * The tracks in document order; empty when the document has none.
     */
    public List<Track> getTracks() {
        return tracks;
    }
}
