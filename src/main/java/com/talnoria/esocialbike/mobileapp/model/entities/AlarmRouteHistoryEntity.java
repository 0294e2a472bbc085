package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * The alarm routes of one year, as listed in the security history.
 */
public class AlarmRouteHistoryEntity {

    private TracksEntity[] tracks;

    private String year;

    public TracksEntity[] getTracks() {
        return tracks;
    }

    public String getYear() {
        return year;
    }
}
