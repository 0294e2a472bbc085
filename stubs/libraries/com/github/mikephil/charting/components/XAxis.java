/*
 * Stand-in for MPAndroidChart's x axis, com.github.mikephil.charting (no registry serves it): it
 * keeps the settings it is given.
 */
package com.github.mikephil.charting.components;

/**
 * The horizontal axis of a chart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTH_SIDED
    }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
