/*
 * Stand-in for MPAndroidChart's data set base class, com.github.mikephil.charting (no registry
 * serves it): it keeps its entries, its label and the settings it is given, and works out the
 * largest x of its entries.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * A labelled series of entries.
 *
 * @param <T> the kind of entry
 */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    private int color;
    private boolean drawValues = true;
    private float valueTextSize;
    private int valueTextColor;
    private YAxis.AxisDependency axisDependency;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /**
     * The largest x of the entries, or -Float.MAX_VALUE when there are none.
     */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T entry : entries) {
            max = Math.max(max, entry.getX());
        }
        return max;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }
}
