/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the settings of a navigation, kept as given.
 */
package com.zentatec.ngx.navigation;

import com.zentatec.ngx.util.SKDistanceUnitType;

/**
 * How a navigation runs.
 */
public class SKNavigationSettings {

    /** Real navigation follows the device's positions. */
    public enum SKNavigationType {
        REAL
    }

    /** Means of transport. */
    public enum SKNavigationMode {
        BIKE
    }

    private SKNavigationType navigationType = SKNavigationType.REAL;
    private SKNavigationMode navigationMode;
    private SKDistanceUnitType distanceUnit;
    private boolean showRealGPSPositions;
    private float positionerVerticalAlignment;

    public void setNavigationType(SKNavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public void setNavigationMode(SKNavigationMode navigationMode) {
        this.navigationMode = navigationMode;
    }

    public void setDistanceUnit(SKDistanceUnitType distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setShowRealGPSPositions(boolean showRealGPSPositions) {
        this.showRealGPSPositions = showRealGPSPositions;
    }

    public void setPositionerVerticalAlignment(float positionerVerticalAlignment) {
        this.positionerVerticalAlignment = positionerVerticalAlignment;
    }
}
