package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

/**
 * A bike model offered for a bike: its name, its image name and the id of its brand.
 */
public class BikeModelData implements Serializable {

    private int brandId;

    private String modelImage;

    private String modelName;

    public int getBrandId() {
        return brandId;
    }

    public String getModelImage() {
        return modelImage;
    }

    public String getModelName() {
        return modelName;
    }
}
