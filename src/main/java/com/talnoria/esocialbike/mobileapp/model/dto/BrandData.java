package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

/**
 * A bike brand of a bike network: its id, name and logo image.
 */
public class BrandData implements Serializable {

    private String brand;

    private int id;

    private String manufacturerImage;

    public String getBrand() {
        return brand;
    }

    public int getId() {
        return id;
    }

    public String getManufacturerImage() {
        return manufacturerImage;
    }
}
