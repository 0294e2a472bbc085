package com.talnoria.esocialbike.mobileapp.model.dto;

/**
 * Preview of a bike found nearby, as given by the server for its bluetooth name: the name and the
 * serial of its battery, when known.
 */
public class BikePreview {

    private String batterySerial;

    private String btName;

    public String getBatterySerial() {
        return batterySerial;
    }

    public String getBtName() {
        return btName;
    }
}
