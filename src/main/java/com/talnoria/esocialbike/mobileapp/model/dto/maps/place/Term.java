package com.talnoria.esocialbike.mobileapp.model.dto.maps.place;

import com.google.gson.annotations.SerializedName;

/**
 * A part of the description of a predicted place, such as its name or its city.
 */
public class Term {

    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
