/*
 * Stand-in for MPAndroidChart's y axis, com.github.mikephil.charting (no registry serves it): it
 * keeps the settings it is given.
 */
package com.github.mikephil.charting.components;

/**
 * A vertical axis of a chart.
 */
public class YAxis extends AxisBase {

    /**
     * The axis that a data set is plotted against.
     */
    public enum AxisDependency {
        LEFT
    }
}
