/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a circle overlay, kept as given.
 */
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

/**
 * A filled circle drawn on the map.
 */
public class SKCircle {

    private int identifier;
    private SKCoordinate circleCenter;
    private float radius;
    private float[] color;
    private int outlineSize;

    public int getIdentifier() {
        return identifier;
    }

    public void setCircleCenter(SKCoordinate circleCenter) {
        this.circleCenter = circleCenter;
    }

    /**
     * @param radius in metres
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * @param color red, green, blue and alpha in the range 0 to 1
     */
    public void setColor(float[] color) {
        this.color = color;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }
}
