/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the settings of a route calculation; read by SKRouteManager.
 */
package com.zentatec.ngx.routing;

import com.zentatec.ngx.SKCoordinate;

import java.util.List;

/**
 * What route to calculate: from where to where, in which mode, how many.
 */
public class SKRouteSettings {

    /** Route modes. */
    public enum SKRouteMode {
        BICYCLE_FASTEST, BICYCLE_SHORTEST, BICYCLE_QUIETEST
    }

    SKCoordinate startCoordinate;
    SKCoordinate destinationCoordinate;
    SKRouteMode routeMode;
    /** At most this many routes are returned; 0 sets no limit. */
    int maximumReturnedRoutes;
    List<SKRouteAlternativeSettings> alternativeRouteModes;
    private boolean destinationIsPoint;
    private boolean routeExposed;
    private SKRouteRestrictions routeRestrictions;

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setMaximumReturnedRoutes(int maximumReturnedRoutes) {
        this.maximumReturnedRoutes = maximumReturnedRoutes;
    }

    public void setAlternativeRouteModes(List<SKRouteAlternativeSettings> alternativeRouteModes) {
        this.alternativeRouteModes = alternativeRouteModes;
    }

    public void setDestinationIsPoint(boolean destinationIsPoint) {
        this.destinationIsPoint = destinationIsPoint;
    }

    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }

    public void setRouteRestrictions(SKRouteRestrictions routeRestrictions) {
        this.routeRestrictions = routeRestrictions;
    }
}
