/*
 * Passes every touch on the layout to a GestureDetector. Taking each down event lets the rest of
 * the gesture reach onFling, which reports mostly vertical flings by the sign of their vertical
 * velocity. The listener may be set or cleared at any time.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports vertical flings on it as swipes up or down to its listener.
 */
public class SwipeLinearLayout extends LinearLayout {

    private OnSwipeListener onSwipeListener;

    private final GestureDetector gestureDetector;

    public interface OnSwipeListener {
        void onSwipeUp();

        void onSwipeDown();
    }

    public SwipeLinearLayout(Context context) {
        this(context, null);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A gesture is followed only if its down event is taken.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly horizontal flings are not swipes.
                if (onSwipeListener == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                // Screen y grows downward, so a negative velocity means an upward fling.
                if (velocityY < 0) {
                    onSwipeListener.onSwipeUp();
                } else {
                    onSwipeListener.onSwipeDown();
                }
                return true;
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's answer replaces LinearLayout's own handling. Since onDown returns true,
        // the layout takes every gesture that reaches it.
        return gestureDetector.onTouchEvent(event);
    }
}
