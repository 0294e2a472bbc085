/*
 * Stand-in for MPAndroidChart's line data set, com.github.mikephil.charting (no registry serves
 * it): it keeps its entries and the line settings it is given.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A series of entries drawn as a line.
 */
public class LineDataSet extends DataSet<Entry> {

    /**
     * How the line runs between entries.
     */
    public enum Mode {
        CUBIC_BEZIER
    }

    private float lineWidth;
    private int circleColor;
    private float circleRadius;
    private int fillColor;
    private Drawable fillDrawable;
    private boolean drawFilled;
    private Mode mode;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
