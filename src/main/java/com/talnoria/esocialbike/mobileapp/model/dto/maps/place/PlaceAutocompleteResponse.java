package com.talnoria.esocialbike.mobileapp.model.dto.maps.place;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the Google Place Autocomplete API; its status is "OK", "ZERO_RESULTS" or an error.
 */
public class PlaceAutocompleteResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
