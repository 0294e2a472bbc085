package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * One alarm route of the security history: its id, date and duration, as texts ready to show.
 */
public class TracksEntity {

    private String date;

    private String duration;

    private int id;

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }
}
