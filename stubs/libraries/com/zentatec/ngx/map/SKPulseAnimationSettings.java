/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): pulse animation settings of the current position icon, kept as given.
 */
package com.zentatec.ngx.map;

/**
 * A pulse animation, such as the one around the current position icon.
 */
public class SKPulseAnimationSettings extends SKAnimationSettings {

    private boolean continuous;
    private int durationOut;

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * @param durationOut in milliseconds
     */
    public void setDurationOut(int durationOut) {
        this.durationOut = durationOut;
    }
}
