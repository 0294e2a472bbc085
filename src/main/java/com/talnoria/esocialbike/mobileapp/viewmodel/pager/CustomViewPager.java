package com.talnoria.esocialbike.mobileapp.viewmodel.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} whose swiping between pages can be switched off; pages can still be selected
 * in code.
 */
public class CustomViewPager extends ViewPager {

    private boolean swipeAllowed = true;

    public CustomViewPager(final Context context) {
        super(context);
    }

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param swipeAllowed whether a swipe moves to another page
     */
    public void setSwipeAllowed(final boolean swipeAllowed) {
        this.swipeAllowed = swipeAllowed;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return swipeAllowed && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return swipeAllowed && super.onTouchEvent(event);
    }
}
