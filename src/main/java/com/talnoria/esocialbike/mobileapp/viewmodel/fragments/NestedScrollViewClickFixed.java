package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose children can be clicked while it is still scrolling after a fling.
 * The plain view keeps such a touch for itself, so a tap there would only stop the fling.
 */
public class NestedScrollViewClickFixed extends NestedScrollView {

    public NestedScrollViewClickFixed(Context context) {
        super(context);
    }

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch on the view stops the fling and a cancel ends that touch, so the down event
            // below finds the view at rest and passes on to the child.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            onTouchEvent(ev);
            onTouchEvent(cancel);
            cancel.recycle();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
