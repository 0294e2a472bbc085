/*
 * Stand-in for MPAndroidChart's legend, com.github.mikephil.charting (no registry serves it): it
 * keeps the settings it is given.
 */
package com.github.mikephil.charting.components;

/**
 * The legend of a chart.
 */
public class Legend {

    /**
     * Each enum here holds one value, while MPAndroidChart's also offer TOP, LEFT, RIGHT and
     * VERTICAL.
     */
    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        CENTER
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    private boolean wordWrapEnabled;
    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendOrientation orientation;
    private boolean drawInside;

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        this.verticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        this.horizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        this.orientation = value;
    }

    public void setDrawInside(boolean value) {
        this.drawInside = value;
    }
}
