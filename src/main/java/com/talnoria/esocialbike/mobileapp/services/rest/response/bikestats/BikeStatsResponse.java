package com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * The statistics of a bike: the chart steps and the historical stats.
 */
public class BikeStatsResponse {

    private List<BikeKm> bikeKmList;

    private HistStats histStats;

    /**
     * Malformed JSON throws JsonSyntaxException; missing keys leave the fields null.
     */
    public static BikeStatsResponse fromJson(String json) throws JsonSyntaxException {
        return new Gson().fromJson(json, BikeStatsResponse.class);
    }

    public List<BikeKm> getBikeKmList() {
        return bikeKmList;
    }

    public HistStats getHistStats() {
        return histStats;
    }
}
