/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the distance units of
 * navigation.
 */
package com.zentatec.ngx.util;

/**
 * Units distances are given in.
 */
public enum SKDistanceUnitType {
    DISTANCE_UNIT_KILOMETER_METERS, DISTANCE_UNIT_MILES_FEET
}
