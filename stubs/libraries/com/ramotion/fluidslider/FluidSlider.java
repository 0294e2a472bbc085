/*
 * Stand-in for the fluid slider com.ramotion.fluidslider (no registry serves it): a plain View
 * that draws nothing of its own. It keeps its position (0 to 1), bubble text and bar colour;
 * setting the position, or dragging a finger across the view, calls the position listener.
 */
package com.ramotion.fluidslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A horizontal slider whose position runs from 0 to 1.
 */
public class FluidSlider extends View {

    private float position = 0.5f;
    private String bubbleText;
    private int colorBar;
    private Function1<? super Float, Unit> positionListener;

    public FluidSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getPosition() {
        return position;
    }

    /**
     * Moves the slider, kept within 0 to 1, and calls the position listener with the new value.
     */
    public void setPosition(float position) {
        this.position = Math.max(0f, Math.min(1f, position));
        invalidate();
        if (positionListener != null) {
            positionListener.invoke(this.position);
        }
    }

    public void setPositionListener(Function1<? super Float, Unit> positionListener) {
        this.positionListener = positionListener;
    }

    public void setBubbleText(String bubbleText) {
        this.bubbleText = bubbleText;
        invalidate();
    }

    public void setColorBar(int colorBar) {
        this.colorBar = colorBar;
        invalidate();
    }

    /**
     * A finger down or moving sets the position from its place across the view's width.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            if (width > 0) {
                setPosition((event.getX() - getPaddingLeft()) / width);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
