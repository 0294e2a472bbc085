package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * A battery parameter checked for the warranty: its name, unit, measured value (null when not
 * measured) and the allowed value.
 */
public class WarrantyParameter {

    private Float allowedValue;

    private Float measuredValue;

    private String name;

    private String unit;

    public Float getAllowedValue() {
        return allowedValue;
    }

    public Float getMeasuredValue() {
        return measuredValue;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}
