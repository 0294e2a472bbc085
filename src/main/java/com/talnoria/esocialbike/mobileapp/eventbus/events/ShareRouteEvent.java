/*
 * An immutable message with what a route share needs: which networks to post to, the route id, the
 * bike's brand and name, and the route's distance and time.
 */
package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Asks the route screen to share a route.
 */
public class ShareRouteEvent {

    public final boolean shareOnFacebook;
    public final boolean shareOnTwitter;
    public final String routeId;
    public final String brandName;
    public final String bikeName;
    /**
     * These are boxed, so the distance and time may be null.
     */
    public final Double routeDistance;
    public final Long routeTime;

    public ShareRouteEvent(boolean shareOnFacebook, boolean shareOnTwitter, String routeId, String brandName,
                           String bikeName, Double routeDistance, Long routeTime) {
        this.shareOnFacebook = shareOnFacebook;
        this.shareOnTwitter = shareOnTwitter;
        this.routeId = routeId;
        this.brandName = brandName;
        this.bikeName = bikeName;
        this.routeDistance = routeDistance;
        this.routeTime = routeTime;
    }
}
