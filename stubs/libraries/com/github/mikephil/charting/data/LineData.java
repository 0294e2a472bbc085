/*
 * Stand-in for MPAndroidChart's line data, com.github.mikephil.charting (no registry serves it):
 * the line data sets of a chart.
 */
package com.github.mikephil.charting.data;

/**
 * The line data sets a chart shows.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
