package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The weather now: temperature in the unit of the request, icon URLs, and whether it is day.
 */
public class Current {

    @SerializedName("is_day")
    private String isDay;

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

    /**
     * The day flag as the service sends it, as text.
     */
    public String isDay() {
        return isDay;
    }
}
