package com.talnoria.esocialbike.mobileapp.model.dto.maps.direction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A route of the Google Directions API: one leg per stretch between waypoints.
 */
public class Route {

    @SerializedName("legs")
    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }
}
