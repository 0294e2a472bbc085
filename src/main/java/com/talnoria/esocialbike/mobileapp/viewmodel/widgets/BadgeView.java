/*
 * Round red badge that draws the unread-notification count stored in shared preferences under
 * "NOTIFICATION_UNREAD". Every constructor calls initialize, which sets the text from the stored
 * count, builds the circle and text paints, and posts a BadgeVisibilityTask with that count to the
 * main looper. onDraw re-reads the stored count on each pass and writes it back through
 * setText(String), which parses the string and saves it. It draws a filled circle with the number
 * centered only when the count is nonzero. onMeasure always makes the view square.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

public class BadgeView extends TextView {

    private Paint circlePaint;
    private Rect textBounds;
    private Paint textPaint;

    public interface CheckVisibilityListener {

        public void setGone();
        public void setVisibile();

    }

    /**
     * Stored by setListener.
     */
    CheckVisibilityListener listener;

    public BadgeView(Context context) {
        super(context);
        initialize();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Initial setup from the stored unread count
        super.setText(String.valueOf(SharedPreferenceManager.get().getInt("NOTIFICATION_UNREAD", 0)));

        setPadding(0, 0, 0, 0);

        // Create our badge components - the circle, the counter text and our rect for the text's bounds
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_esb_red_circle_paint));
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.default_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // 11sp, converted to pixels so the badge text follows the user's font scale.
        textPaint.setTextSize(UserInterfaceHelper.fromSpToPx(getContext(), 11));

        textBounds = new Rect();

        int notificationUnreadCount = SharedPreferenceManager.get().getInt("NOTIFICATION_UNREAD", 0);

        // Post the unread count handling to the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BadgeVisibilityTask(this, notificationUnreadCount));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Read on every draw, so a count saved elsewhere shows up on the next invalidate without
        // calling setText.
        int notificationUnreadCount = SharedPreferenceManager.get().getInt("NOTIFICATION_UNREAD", 0);

        // Calls the String overload, which saves the same value back to preferences.
        setText(String.valueOf(notificationUnreadCount));

        // Only draw the badge if the count value is not 0
        if (notificationUnreadCount != 0) {
            // Get the actual dimensions of the text to fit the circle's size
            textPaint.getTextBounds(getText().toString(), 0, getText().length(), textBounds);

            // Just some values to make calculations easier later
            final int halfWidth = getMeasuredWidth() / 2, halfHeight = getMeasuredHeight() / 2;

            // specify the radius
            int textWidth   = textBounds.width();
            // Measured from textPaint, not from TextView's own paint; TextView's onDraw is not
            // called, so only the circle and this text are drawn.
            int textHeight  = textBounds.height();

            // The radius is the largest of text height, text width and 8dp. Example: text "3"
            // measuring 6x8 px on a 2x density screen gives max(8, 6, 16) = 16 px.
            int radius = Math.max(Math.max(
                        textHeight,
                        textWidth),
                        UserInterfaceHelper.fromDpToPx(getContext(), 8));

            // specify the text y
            int textY = halfHeight + textBounds.height() / 2;


            // Draw the badge and the text
            canvas.drawCircle(halfWidth, halfHeight, radius, circlePaint);
            // drawText takes a baseline, so the y of halfHeight plus half the text height centers
            // the glyphs vertically.
            canvas.drawText(getText().toString(), halfWidth, textY, textPaint);
            canvas.save();
            canvas.restore();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // An UNSPECIFIED spec falls back to 200 px; AT_MOST and EXACTLY both take the given size.
        int width = widthMode != MeasureSpec.UNSPECIFIED ? widthSize : 200;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = heightMode != MeasureSpec.UNSPECIFIED ? heightSize : 200;

        // Example: width AT_MOST 300 and height EXACTLY 120 give a 120x120 view.
        int finalValue = Math.min(width, height);
        setMeasuredDimension(finalValue, finalValue);
    }

    public void setListener(CheckVisibilityListener visibilityListener) {
        this.listener = visibilityListener;
    }

    public void setText(String s) {
        super.setText(s);
        // Integer.parseInt throws NumberFormatException for text that is not an integer, so only
        // numeric strings may be passed.
        SharedPreferenceManager.get().save("NOTIFICATION_UNREAD", Integer.parseInt(s));
    }
}
