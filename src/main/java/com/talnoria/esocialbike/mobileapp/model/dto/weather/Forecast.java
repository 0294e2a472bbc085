package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The forecast of one day, hour by hour from midnight.
 */
public class Forecast {

    @SerializedName("hourly")
    private List<Hourly> hourly;

    public List<Hourly> getHourly() {
        return hourly;
    }
}
