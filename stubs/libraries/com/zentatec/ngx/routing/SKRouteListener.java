/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of route calculations.
 */
package com.zentatec.ngx.routing;

/**
 * Told of the results of {@link SKRouteManager#calculateRoute}.
 */
public interface SKRouteListener {

    /** Why a route calculation failed. */
    enum SKRoutingErrorCode {
        NO_RESULTS_FOUND, APP_OFFLINE
    }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    /** Every route of the request has been reported. */
    void onAllRoutesCompleted();

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer routeJsonAnswer);

    void onOnlineRouteComputationHanging(int routingServiceStatus);
}
