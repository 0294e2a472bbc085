package com.talnoria.esocialbike.mobileapp.model.dto;

import java.util.List;

/**
 * Request for the previews of the bikes with the given bluetooth names.
 */
public class BikePreviewRequest {

    private List<String> btNames;

    private String requestUserId;

    public void setBtNames(List<String> btNames) {
        this.btNames = btNames;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }
}
