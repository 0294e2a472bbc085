/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the routing engine. It has no
 * road data: each route it calculates runs straight from the start to the destination given, so
 * its distance is the straight-line distance, and its time is that distance at a bicycle's
 * cruising speed of 15 km/h. One route is made for the main
 * mode and as many as asked for each alternative mode; results go to the route listener on the
 * main looper. It keeps the calculated routes and the current one.
 */
package com.zentatec.ngx.routing;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.navigation.SKAdvisorSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that calculates routes and holds the current one.
 */
public class SKRouteManager {

    private static SKRouteManager instance;
    /** A bicycle's cruising speed, in m/s (15 km/h). */
    private static final float BICYCLE_SPEED = 15 / 3.6f;

    private final Map<Integer, SKRouteInfo> calculatedRoutes = new LinkedHashMap<>();
    private SKRouteInfo currentRoute;
    private SKRouteListener routeListener;
    private SKAdvisorSettings advisorSettings;
    private int nextRouteId = 1;

    public static synchronized SKRouteManager getInstance() {
        if (instance == null) {
            instance = new SKRouteManager();
        }
        return instance;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }

    /**
     * Calculates the routes of the settings, then reports each to the route listener followed by
     * onAllRoutesCompleted; a start or destination that is missing or not a valid coordinate
     * fails with NO_RESULTS_FOUND.
     */
    public void calculateRoute(SKRouteSettings settings) {
        final List<SKRouteInfo> routes = new ArrayList<>();
        if (isValid(settings.startCoordinate) && isValid(settings.destinationCoordinate)) {
            float[] distance = new float[1];
            Location.distanceBetween(settings.startCoordinate.getLatitude(), settings.startCoordinate.getLongitude(),
                    settings.destinationCoordinate.getLatitude(), settings.destinationCoordinate.getLongitude(), distance);
            List<SKRouteSettings.SKRouteMode> modes = new ArrayList<>();
            modes.add(settings.routeMode);
            if (settings.alternativeRouteModes != null) {
                for (SKRouteAlternativeSettings alternative : settings.alternativeRouteModes) {
                    for (int i = 0; i < alternative.numberOfRoutesInThisMode; i++) {
                        modes.add(alternative.routeMode);
                    }
                }
            }
            for (SKRouteSettings.SKRouteMode mode : modes) {
                if (settings.maximumReturnedRoutes > 0 && routes.size() == settings.maximumReturnedRoutes) {
                    break;
                }
                SKRouteInfo route = new SKRouteInfo(nextRouteId++, mode, settings.destinationCoordinate,
                        Math.round(distance[0]), estimatedTime(distance[0]));
                routes.add(route);
                calculatedRoutes.put(route.getRouteID(), route);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (routeListener == null) {
                return;
            }
            if (routes.isEmpty()) {
                routeListener.onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode.NO_RESULTS_FOUND);
                return;
            }
            for (SKRouteInfo route : routes) {
                routeListener.onRouteCalculationCompleted(route);
            }
            routeListener.onAllRoutesCompleted();
        });
    }

    private static boolean isValid(SKCoordinate coordinate) {
        return coordinate != null && Math.abs(coordinate.getLatitude()) <= 90 && Math.abs(coordinate.getLongitude()) <= 180;
    }

    /**
     * @return seconds to ride the distance at a bicycle's cruising speed
     */
    private static int estimatedTime(float distance) {
        return Math.round(distance / BICYCLE_SPEED);
    }

    public int getNumberOfCalculatedRoutes() {
        return calculatedRoutes.size();
    }

    /**
     * @return the calculated route with this id, or null
     */
    public SKRouteInfo getRouteInfo(int routeId) {
        return calculatedRoutes.get(routeId);
    }

    public void setCurrentRouteByUniqueId(int routeId) {
        currentRoute = calculatedRoutes.get(routeId);
    }

    /**
     * @return the route being followed, used by the navigation manager; null when none
     */
    public SKRouteInfo getCurrentRouteInfo() {
        return currentRoute;
    }

    /**
     * Routes are drawn on no map here, so there is nothing to zoom to.
     */
    public void zoomMapToCurrentRoute(int routeIndex) {
    }

    public void clearCurrentRoute() {
        if (currentRoute != null) {
            calculatedRoutes.remove(currentRoute.getRouteID());
            currentRoute = null;
        }
    }

    /**
     * Forgets every calculated route but the current one.
     */
    public void clearRouteAlternatives() {
        calculatedRoutes.values().removeIf(route -> route != currentRoute);
    }

    /**
     * Forgets every calculated route; the current route stays current.
     */
    public void clearAllRoutesFromCache() {
        calculatedRoutes.clear();
    }
}
