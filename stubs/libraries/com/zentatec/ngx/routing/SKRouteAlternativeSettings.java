/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): an alternative route mode to calculate besides the main one; read by SKRouteManager.
 */
package com.zentatec.ngx.routing;

/**
 * Routes of another mode to calculate along with the main route.
 */
public class SKRouteAlternativeSettings {

    final SKRouteSettings.SKRouteMode routeMode;
    int numberOfRoutesInThisMode = 1;
    private SKRouteRestrictions routeRestrictions;

    public SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setNumberOfRoutesInThisMode(int numberOfRoutesInThisMode) {
        this.numberOfRoutesInThisMode = numberOfRoutesInThisMode;
    }

    public void setRouteRestrictions(SKRouteRestrictions routeRestrictions) {
        this.routeRestrictions = routeRestrictions;
    }
}
