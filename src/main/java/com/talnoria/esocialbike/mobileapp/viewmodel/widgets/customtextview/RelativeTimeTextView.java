package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.customtextview;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows how long ago a moment was ("5 minutes ago", "yesterday", ...), and keeps that text up to
 * date every minute while the view is attached.
 */
public class RelativeTimeTextView extends AppCompatTextView {

    private long referenceTime;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateText();
            postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
        }
    };

    public RelativeTimeTextView(Context context) {
        super(context);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param referenceTime the moment to show, in milliseconds since the epoch
     */
    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
        updateText();
    }

    private void updateText() {
        setText(DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(updater, DateUtils.MINUTE_IN_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updater);
        super.onDetachedFromWindow();
    }
}
