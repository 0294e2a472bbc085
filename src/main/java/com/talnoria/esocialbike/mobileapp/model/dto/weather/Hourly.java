package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The forecast of one hour: temperature in the unit of the request and icon URLs.
 */
public class Hourly {

    @SerializedName("temperature")
    private Float temperature;

    @SerializedName("weather_icons")
    private List<String> weatherIcons;

    public Float getTemperature() {
        return temperature;
    }

    public List<String> getWeatherIcons() {
        return weatherIcons;
    }
}
