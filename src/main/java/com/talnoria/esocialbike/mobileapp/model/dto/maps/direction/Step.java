package com.talnoria.esocialbike.mobileapp.model.dto.maps.direction;

import com.google.gson.annotations.SerializedName;

/**
 * A step of a Google Directions leg: where it starts and ends, and its path as an encoded
 * polyline.
 */
public class Step {

    @SerializedName("end_location")
    private Location endLocation;

    @SerializedName("polyline")
    private Polyline polyline;

    @SerializedName("start_location")
    private Location startLocation;

    public Location getEndLocation() {
        return endLocation;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    /**
     * A point in degrees.
     */
    public static class Location {

        @SerializedName("lat")
        private double lat;

        @SerializedName("lng")
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /**
     * A path in the encoded polyline format of Google.
     */
    public static class Polyline {

        @SerializedName("points")
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
