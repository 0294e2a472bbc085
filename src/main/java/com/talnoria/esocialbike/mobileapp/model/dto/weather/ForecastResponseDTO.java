package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Answer of the weather forecast request: the current weather, and the forecast of each day keyed
 * by its date (yyyy-MM-dd), in the order the service sends them.
 */
public class ForecastResponseDTO {

    @SerializedName("current")
    private Current current;

    @SerializedName("forecast")
    private Map<String, Forecast> forecast;

    public Current getCurrent() {
        return current;
    }

    public Map<String, Forecast> getForecast() {
        return forecast;
    }
}
