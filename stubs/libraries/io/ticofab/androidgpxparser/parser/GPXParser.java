/*
 * Stand-in for the GPX parser io.ticofab.androidgpxparser (no registry serves it): a small working
 * parser over Android's XmlPullParser. It reads the tracks of a GPX document, their segments and
 * the latitude and longitude of each track point; everything else in the document is skipped.
 */
package io.ticofab.androidgpxparser.parser;

import android.util.Xml;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses GPX documents.
 */
public class GPXParser {

    private static final String TAG_GPX = "gpx";
    private static final String TAG_TRACK = "trk";
    private static final String TAG_SEGMENT = "trkseg";
    private static final String TAG_TRACK_POINT = "trkpt";
    private static final String ATTR_LAT = "lat";
    private static final String ATTR_LON = "lon";

    /**
     * Reads a GPX document from the stream and closes it.
     *
     * @throws XmlPullParserException if the stream is not XML or its root is not gpx
     * @throws IOException            if the stream cannot be read
     */
    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, TAG_GPX);

            List<Track> tracks = new ArrayList<>();
            List<TrackSegment> segments = null;
            List<TrackPoint> points = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case TAG_TRACK:
                            segments = new ArrayList<>();
                            break;
                        case TAG_SEGMENT:
                            points = new ArrayList<>();
                            break;
                        case TAG_TRACK_POINT:
                            points.add(new TrackPoint(Double.valueOf(parser.getAttributeValue(null, ATTR_LAT)),
                                    Double.valueOf(parser.getAttributeValue(null, ATTR_LON))));
                            break;
                        default:
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (TAG_SEGMENT.equals(parser.getName())) {
                        segments.add(new TrackSegment(points));
                    } else if (TAG_TRACK.equals(parser.getName())) {
                        tracks.add(new Track(segments));
                    }
                }
            }
            return new Gpx(tracks);
        } finally {
            in.close();
        }
    }
}
