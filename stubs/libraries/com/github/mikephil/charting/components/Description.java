/*
 * Stand-in for MPAndroidChart's chart description, com.github.mikephil.charting (no registry
 * serves it): it keeps whether it is enabled.
 */
package com.github.mikephil.charting.components;

/**
 * The description text of a chart.
 */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
