/*
 * Stand-in for MPAndroidChart's bar data set, com.github.mikephil.charting (no registry serves
 * it): it keeps its bars and the colours it is given.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A series of entries drawn as bars.
 */
public class BarDataSet extends DataSet<BarEntry> {

    private int gradientStartColor;
    private int gradientEndColor;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setGradientColor(int startColor, int endColor) {
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;
    }
}
