/*
 * Stand-in for the circular reveal library io.codetail.animation (no registry serves it): on
 * Android 5 and later that library hands the reveal to the platform, and so does this stand-in.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

/**
 * Circular reveal animations.
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * An animator that reveals or hides the view with a circle centred on (centerX, centerY),
     * growing from startRadius to endRadius.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
