package com.talnoria.esocialbike.mobileapp.model.dto.maps.place;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A place suggested by the Google Place Autocomplete API: its full description, the terms it is
 * made of (name first) and its place types.
 */
public class Prediction {

    @SerializedName("description")
    private String description;

    @SerializedName("terms")
    private List<Term> terms;

    @SerializedName("types")
    private List<String> types;

    public String getDescription() {
        return description;
    }

    public List<Term> getTerms() {
        return terms;
    }

    public List<String> getTypes() {
        return types;
    }
}
