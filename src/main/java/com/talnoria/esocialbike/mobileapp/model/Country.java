package com.talnoria.esocialbike.mobileapp.model;

/**
 * A country offered in the country picker: its ISO 3166 code (for example "IT") and its display
 * name.
 */
public class Country {

    private final String isoCode;
    private final String countryName;

    public Country(String isoCode, String countryName) {
        this.isoCode = isoCode;
        this.countryName = countryName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getIsoCode() {
        return isoCode;
    }
}
