/*
 * Stand-in for MPAndroidChart's bar data, com.github.mikephil.charting (no registry serves it):
 * the bar data sets of a chart and the width of their bars.
 */
package com.github.mikephil.charting.data;

/**
 * The bar data sets a chart shows.
 */
public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    /**
     * The width of each bar, in x units.
     */
    public void setBarWidth(float width) {
        this.barWidth = width;
    }
}
