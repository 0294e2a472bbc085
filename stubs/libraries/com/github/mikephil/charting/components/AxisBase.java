/*
 * Stand-in for MPAndroidChart's axis base class, com.github.mikephil.charting (no registry serves
 * it): it keeps the settings it is given.
 */
package com.github.mikephil.charting.components;

/**
 * The settings shared by the x and y axes of a chart.
 */
public abstract class AxisBase {

    private boolean drawGridLines = true;
    private float axisMinimum;
    private float axisMaximum;
    private float granularity;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }
}
