/*
 * Stand-in for MPAndroidChart's entry, com.github.mikephil.charting (no registry serves it): one
 * (x, y) value.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a data set at position x.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
