package com.talnoria.esocialbike.mobileapp.model.dto.maps.geocode;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the Google Geocoding API; "OK" is its status on success.
 */
public class GMapGeocodeResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
