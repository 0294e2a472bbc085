package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.Gson;

/**
 * Reads the answers of the weather service.
 */
public class Converter {

    /**
     * Malformed JSON throws JsonSyntaxException.
     */
    public static ForecastResponseDTO fromJsonString(String json) {
        return new Gson().fromJson(json, ForecastResponseDTO.class);
    }
}
