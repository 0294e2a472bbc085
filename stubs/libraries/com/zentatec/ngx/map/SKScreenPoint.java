/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a point on the screen, in pixels.
 */
package com.zentatec.ngx.map;

/**
 * A point on the map view, in pixels from its top-left corner.
 */
public class SKScreenPoint {

    private final float x;
    private final float y;

    public SKScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
