package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * A saved navigation destination, with the number of pages of the list it came in.
 */
public class DestinationEntity {

    private int maxDim;

    public void setMaxDim(int maxDim) {
        this.maxDim = maxDim;
    }
}
