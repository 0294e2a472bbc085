/*
 * Holds the single rain value that Gson reads from the JSON key "3h"; because a Java field name
 * cannot begin with a digit, @SerializedName maps that key onto _3h, and toString prints it back
 * under "3h".
 */
package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rain {

    @SerializedName("3h")
    @Expose
    private Double _3h;
    /**
     *
     * @return
     *     The 3h
     */
    public Double get3h() {
        return _3h;
    }

    /**
     *
     * @param _3h
     *     The 3h
     */
    public void set3h(Double _3h) {
        this._3h = _3h;
    }

    @Override
    public String toString() {
        return "Rain{" +
                "3h=" + _3h +
                '}';
    }
}
