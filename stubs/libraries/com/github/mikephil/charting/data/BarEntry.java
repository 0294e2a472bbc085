/*
 * Stand-in for MPAndroidChart's bar entry, com.github.mikephil.charting (no registry serves it):
 * one bar, x and height.
 */
package com.github.mikephil.charting.data;

/**
 * One bar of a bar data set.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
