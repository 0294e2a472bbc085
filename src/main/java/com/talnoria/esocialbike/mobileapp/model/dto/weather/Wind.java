/*
 * Holds wind speed and direction that Gson reads from the JSON keys "speed" and "deg" into
 * Doubles, which stay null when a key is absent.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wind {

    @SerializedName("speed")
    @Expose
    private Double speed;
    @SerializedName("deg")
    @Expose
    private Double deg;

    /**
     *
     * @return
     *     The speed
     */
    public Double getSpeed() {
        return speed;
    }

    /**
     *
     * @return
     *     The deg
     */
    public Double getDeg() {
        return deg;
    }

    /**
     *
     * @param deg
     *     The deg
     */
    public void setDeg(Double deg) {
        this.deg = deg;
    }

    /**
     *
     * @param speed
     *     The speed
     */
    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // Produces text such as Wind{speed=3.5, deg=270.0}, printing null for a field that was
        // never set.
        return "Wind{" +
                "speed=" + speed +
                ", deg=" + deg +
                '}';
    }
}
