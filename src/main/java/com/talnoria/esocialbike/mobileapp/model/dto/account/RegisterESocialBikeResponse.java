package com.talnoria.esocialbike.mobileapp.model.dto.account;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a registration: the id of the new user and the api key of its session.
 */
public class RegisterESocialBikeResponse {

    @SerializedName("apikey")
    private String apiKey;

    @SerializedName("id")
    private String id;

    public String getApiKey() {
        return apiKey;
    }

    public String getId() {
        return id;
    }
}
