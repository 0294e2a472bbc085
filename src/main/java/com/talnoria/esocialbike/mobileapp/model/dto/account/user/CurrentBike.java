package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The current bike of a user as shown on a profile: its model name and image.
 */
public class CurrentBike implements Serializable {

    @SerializedName("bikeModel")
    @Expose
    private String bikeModel;

    @SerializedName("imageLink")
    @Expose
    private String imageLink;

    public String getBikeModel() {
        return bikeModel;
    }

    public String getImageLink() {
        return imageLink;
    }
}
