/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): what a route avoids, kept as given.
 */
package com.zentatec.ngx.routing;

/**
 * Kinds of road a route avoids.
 */
public class SKRouteRestrictions {

    private boolean highWaysAvoided;
    private boolean ferriesAvoided;
    private boolean tollRoadsAvoided;

    public void setHighWaysAvoided(boolean highWaysAvoided) {
        this.highWaysAvoided = highWaysAvoided;
    }

    public void setFerriesAvoided(boolean ferriesAvoided) {
        this.ferriesAvoided = ferriesAvoided;
    }

    public void setTollRoadsAvoided(boolean tollRoadsAvoided) {
        this.tollRoadsAvoided = tollRoadsAvoided;
    }
}
