/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a point-of-interest the app placed on the map.
 */
package com.zentatec.ngx.map;

/**
 * A custom point of interest, known by its unique id.
 */
public class SKMapCustomPOI {

    private final int uniqueID;

    public SKMapCustomPOI(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }
}
