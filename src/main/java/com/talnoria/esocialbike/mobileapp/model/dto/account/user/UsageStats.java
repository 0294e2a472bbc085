/*
 * Read-only holder filled from received JSON, with getters only. Every value is a wrapper, so a
 * key missing from the answer reads as null.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Riding totals of a user, and the partial ones of the current trip. Distances and elevations in
 * meters, times in seconds, calories in kcal.
 */
public class UsageStats implements Serializable {

    /**
     * mileage pairs with partialMileage as its total, though it lacks the total prefix that the
     * other totals use.
     */
    @SerializedName("mileage")
    @Expose
    private Integer mileage;

    @SerializedName("partialCalBurnt")
    @Expose
    private Integer partialCalBurnt;

    @SerializedName("partialMileage")
    @Expose
    private Integer partialMileage;

    @SerializedName("partialRideTime")
    @Expose
    private Integer partialRideTime;

    @SerializedName("totalCalBurnt")
    @Expose
    private Integer totalCalBurnt;

    @SerializedName("totalElevationGain")
    @Expose
    private Integer totalElevationGain;

    /**
     * Elevation loss is kept apart from elevation gain rather than folded into a net value.
     */
    @SerializedName("totalElevationLoss")
    @Expose
    private Integer totalElevationLoss;

    /**
     * This is the only fractional value; all the other statistics are whole numbers.
     */
    @SerializedName("totalFuelCostSaved")
    @Expose
    private Double totalFuelCostSaved;

    @SerializedName("totalRideTime")
    @Expose
    private Integer totalRideTime;

    /**
     * The getters return wrappers, so unboxing a missing value into an int throws
     * NullPointerException; callers must check for null first.
     */
    public Integer getMileage() {
        return mileage;
    }

    public Integer getPartialCalBurnt() {
        return partialCalBurnt;
    }

    public Integer getPartialMileage() {
        return partialMileage;
    }

    public Integer getPartialRideTime() {
        return partialRideTime;
    }

    public Integer getTotalCalBurnt() {
        return totalCalBurnt;
    }

    public Integer getTotalElevationGain() {
        return totalElevationGain;
    }

    public Integer getTotalElevationLoss() {
        return totalElevationLoss;
    }

    public Double getTotalFuelCostSaved() {
        return totalFuelCostSaved;
    }

    public Integer getTotalRideTime() {
        return totalRideTime;
    }
}
