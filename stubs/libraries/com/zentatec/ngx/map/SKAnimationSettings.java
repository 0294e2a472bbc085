/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): animation settings for map items, kept as given; the stand-in animates nothing.
 */
package com.zentatec.ngx.map;

/**
 * How an item is animated when it is shown on the map.
 */
public class SKAnimationSettings {

    /** Kinds of animation. */
    public enum SKAnimationType {
        NONE, PULSE_CCP
    }

    /** No animation. */
    public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();

    private SKAnimationType animationType = SKAnimationType.NONE;
    private int duration;

    public void setAnimationType(SKAnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * @param duration in milliseconds
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
