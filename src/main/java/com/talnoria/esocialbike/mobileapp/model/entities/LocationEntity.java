package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;

/**
 * A point of a recorded route: latitude and longitude in degrees and altitude, as texts.
 */
public class LocationEntity implements Serializable {

    private String alt;

    private String lat;

    private String lon;

    public String getAlt() {
        return alt;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
