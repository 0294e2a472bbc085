/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a calculated route: its id, mode, distance and estimated time, made by SKRouteManager.
 */
package com.zentatec.ngx.routing;

import com.zentatec.ngx.SKCoordinate;

/**
 * A route SKRouteManager has calculated.
 */
public class SKRouteInfo {

    private final int routeID;
    private final SKRouteSettings.SKRouteMode mode;
    private final SKCoordinate destinationCoordinate;
    private final int distance;
    private final int estimatedTime;

    SKRouteInfo(int routeID, SKRouteSettings.SKRouteMode mode, SKCoordinate destinationCoordinate, int distance, int estimatedTime) {
        this.routeID = routeID;
        this.mode = mode;
        this.destinationCoordinate = destinationCoordinate;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
    }

    public int getRouteID() {
        return routeID;
    }

    public SKRouteSettings.SKRouteMode getMode() {
        return mode;
    }

    /**
     * @return the route's end, used by the navigation manager
     */
    public SKCoordinate getDestinationCoordinate() {
        return destinationCoordinate;
    }

    /**
     * @return in metres
     */
    public int getDistance() {
        return distance;
    }

    /**
     * @return in seconds
     */
    public int getEstimatedTime() {
        return estimatedTime;
    }
}
