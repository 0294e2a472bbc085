/*
 * Stand-in for the old Places API's place, com.google.android.gms.location.places (no registry
 * serves it): the address and position of one place, as the backend gave them.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place's details.
 */
public class Place {

    private final CharSequence address;
    private final LatLng latLng;

    Place(CharSequence address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    /**
     * The address, or null if the backend gave none.
     */
    public CharSequence getAddress() {
        return address;
    }

    /**
     * The position, or null if the backend gave none.
     */
    public LatLng getLatLng() {
        return latLng;
    }
}
