/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the navigation engine. While
 * a navigation runs along the current route of SKRouteManager, each position reported to the
 * positioner gives the listener, on the main looper, a navigation state: the straight-line
 * distance to the route's destination and the route's time for that part of its distance. When
 * the destination lies within the position's accuracy, the listener is told once that it is
 * reached. With no road data, the only advice is the heading to the destination
 * ("Head north-east"), in English, given as an instruction when the navigation starts and each time
 * the heading turns into another of the eight compass points.
 */
package com.zentatec.ngx.navigation;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteManager;

/**
 * Singleton that runs a navigation along the current route.
 */
public class SKNavigationManager {

    private static SKNavigationManager instance;

    private SKNavigationListener navigationListener;
    private SKMapSurfaceView mapView;
    private SKNavigationSettings navigationSettings;
    private boolean navigating;
    private boolean destinationReached;
    /** The compass point last advised, null before the first advice. */
    private String advisedHeading;

    private static final String[] COMPASS_POINTS = {
            "north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};

    public static synchronized SKNavigationManager getInstance() {
        if (instance == null) {
            instance = new SKNavigationManager();
        }
        return instance;
    }

    public void setNavigationListener(SKNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    /**
     * Starts navigating along the current route; the first state follows from the position the
     * positioner already has, if any.
     */
    public void startNavigation(SKNavigationSettings navigationSettings) {
        this.navigationSettings = navigationSettings;
        this.navigating = true;
        this.destinationReached = false;
        this.advisedHeading = null;
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(true);
        if (position != null) {
            onNewPosition(position);
        }
    }

    public void stopNavigation() {
        navigating = false;
    }

    /**
     * Called by the positioner with each position reported to it.
     */
    public void onNewPosition(SKPosition position) {
        final SKRouteInfo route = SKRouteManager.getInstance().getCurrentRouteInfo();
        if (!navigating || destinationReached || route == null) {
            return;
        }
        SKCoordinate destination = route.getDestinationCoordinate();
        float[] distance = new float[2];
        Location.distanceBetween(position.getCoordinate().getLatitude(), position.getCoordinate().getLongitude(),
                destination.getLatitude(), destination.getLongitude(), distance);
        // the route's time for the part of its distance still to ride
        int time = route.getDistance() > 0 ? Math.round(route.getEstimatedTime() * distance[0] / route.getDistance()) : 0;
        final SKNavigationState state = new SKNavigationState(distance[0], Math.round(distance[0]), time);
        destinationReached = distance[0] <= position.getHorizontalAccuracy();
        final boolean reached = destinationReached;
        // the initial bearing, -180..180 degrees, to one of the eight compass points
        String heading = COMPASS_POINTS[Math.floorMod(Math.round(distance[1] / 45f), 8)];
        final String advice = reached || heading.equals(advisedHeading) ? null : "Head " + heading;
        if (advice != null) {
            advisedHeading = heading;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!navigating || navigationListener == null) {
                return;
            }
            navigationListener.onUpdateNavigationState(state);
            if (advice != null) {
                navigationListener.onSignalNewAdviceWithInstruction(advice);
            }
            if (reached) {
                navigationListener.onDestinationReached();
            }
        });
    }
}
