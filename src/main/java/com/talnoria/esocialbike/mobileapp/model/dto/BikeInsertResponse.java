package com.talnoria.esocialbike.mobileapp.model.dto;

/**
 * Answer to a bike registration: the id given to the bike, and an error code that is null or 0
 * on success.
 */
public class BikeInsertResponse {

    private String bikeId;

    private Integer error;

    public String getBikeId() {
        return bikeId;
    }

    public Integer getError() {
        return error;
    }
}
