package com.talnoria.esocialbike.mobileapp.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of saved destinations and the number of pages. The list is empty, not null, when the
 * answer holds none.
 */
public class ListDestinationEntity {

    private List<DestinationEntity> destinationList = new ArrayList<>();

    private int maxDim;

    public List<DestinationEntity> getDestinationList() {
        return destinationList;
    }

    public int getMaxDim() {
        return maxDim;
    }
}
