package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.view.MotionEvent;
import android.view.View;

/**
 * Singleton touch listener that consumes every touch event, so that a view using it
 * as its {@link View.OnTouchListener} swallows all touches.
 */
public final class TouchConsumer implements View.OnTouchListener {

    /**
     * Holds no state, so one instance serves every view.
     */
    public static final TouchConsumer INSTANCE = new TouchConsumer();

    private TouchConsumer() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true marks the event as consumed, so it goes no further.
        return true;
    }
}
