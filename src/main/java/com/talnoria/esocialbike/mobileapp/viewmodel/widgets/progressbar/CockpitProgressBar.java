/*
 * Draws the cockpit's power bar as three rectangles inside the padding: the full track, then the
 * motor's share from the left edge, then the cyclist's share starting where the motor's ends.
 * setProgress only stores the two percentages and asks for a redraw, so onDraw reads them each
 * time.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * The cockpit's power bar: a track filled from the left with the motor's share and then the
 * cyclist's share of the power, each in percent.
 */
public class CockpitProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint motorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cyclistPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int motorPercentage;
    private int cyclistPercentage;

    public CockpitProgressBar(Context context) {
        this(context, null);
    }

    public CockpitProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.color_silver));
        motorPaint.setColor(ContextCompat.getColor(context, R.color.color_esb_blue));
        cyclistPaint.setColor(ContextCompat.getColor(context, R.color.color_esb_sky_90));
    }

    /**
     * Shows the two shares, in percent of the bar's width.
     */
    public void setProgress(int motorPercentage, int cyclistPercentage) {
        this.motorPercentage = motorPercentage;
        this.cyclistPercentage = cyclistPercentage;
        // Schedules onDraw so the new shares show; storing the fields alone would leave the old
        // fill on screen until something else redraws the view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: with no padding, width 200, motor 30 and cyclist 20 give motorEnd 60 and
        // cyclistEnd 100, so the cyclist's part sits right after the motor's.
        float motorEnd = left + width * motorPercentage / 100f;
        float cyclistEnd = motorEnd + width * cyclistPercentage / 100f;

        // The track is drawn first so the two shares paint over it.
        canvas.drawRect(left, top, left + width, bottom, trackPaint);
        canvas.drawRect(left, top, motorEnd, bottom, motorPaint);
        canvas.drawRect(motorEnd, top, cyclistEnd, bottom, cyclistPaint);
    }
}
