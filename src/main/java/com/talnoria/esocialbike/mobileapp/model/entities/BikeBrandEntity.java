package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;

/**
 * The brand of a bike: its id, name and logo image name.
 */
public class BikeBrandEntity implements Serializable {

    private int id;

    private String imgLogo;

    private String name;

    public int getId() {
        return id;
    }

    public String getImgLogo() {
        return imgLogo;
    }

    public String getName() {
        return name;
    }

    public void setImgLogo(String imgLogo) {
        this.imgLogo = imgLogo;
    }

    public void setName(String name) {
        this.name = name;
    }
}
