package com.talnoria.esocialbike.mobileapp.model.dto.maps.direction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A leg of a Google Directions route: its steps, and its length (meters) and duration (seconds).
 */
public class Leg {

    @SerializedName("distance")
    private TextValue distance;

    @SerializedName("duration")
    private TextValue duration;

    @SerializedName("steps")
    private List<Step> steps;

    public TextValue getDistance() {
        return distance;
    }

    public TextValue getDuration() {
        return duration;
    }

    public List<Step> getSteps() {
        return steps;
    }

    /**
     * A quantity as given by the API (which also gives its text for display).
     */
    public static class TextValue {

        @SerializedName("value")
        private Long value;

        public Long getValue() {
            return value;
        }
    }
}
