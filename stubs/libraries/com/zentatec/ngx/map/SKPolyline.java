/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a line overlay through a list of coordinates, kept as given.
 */
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

import java.util.List;

/**
 * A line drawn on the map through its nodes.
 */
public class SKPolyline {

    private int identifier;
    private List<SKCoordinate> nodes;
    private float[] color;
    private float[] outlineColor;
    private int lineSize;
    private int outlineSize;

    int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setNodes(List<SKCoordinate> nodes) {
        this.nodes = nodes;
    }

    /**
     * @param color red, green, blue and alpha in the range 0 to 1
     */
    public void setColor(float[] color) {
        this.color = color;
    }

    public void setOutlineColor(float[] outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }
}
