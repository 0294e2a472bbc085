/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the positioner. It keeps the
 * last position reported to it and hands it on to the navigation manager.
 */
package com.zentatec.ngx.positioner;

import com.zentatec.ngx.navigation.SKNavigationManager;

/**
 * Singleton holding the current GPS position of the map library.
 */
public class SKPositionerManager {

    private static SKPositionerManager instance;

    private SKPosition currentPosition;

    public static synchronized SKPositionerManager getInstance() {
        if (instance == null) {
            instance = new SKPositionerManager();
        }
        return instance;
    }

    /**
     * Makes the position the current one; a navigation in progress is updated with it.
     */
    public void reportNewGPSPosition(SKPosition position) {
        this.currentPosition = position;
        SKNavigationManager.getInstance().onNewPosition(position);
    }

    /**
     * @param realPosition true for the GPS position itself; the stand-in matches positions to no
     *                     road, so both kinds are the last reported position
     * @return the last reported position, or null before any
     */
    public SKPosition getCurrentGPSPosition(boolean realPosition) {
        return currentPosition;
    }
}
