package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

/**
 * Draws the unread inbox count, stored in the "INBOX_UNREAD_MESSAGES" preference, as a filled
 * circle with the number centred in it, like {@link BadgeView} does for notifications.
 */
public class InboxBadgeView extends TextView {

    private static final String INBOX_UNREAD_MESSAGES = "INBOX_UNREAD_MESSAGES";

    private Paint circlePaint;
    private Rect textBounds;
    private Paint textPaint;

    public interface CheckInboxVisibilityListener {

        public void setInboxGone();
        public void setInboxVisibile();

    }

    CheckInboxVisibilityListener listener;

    public InboxBadgeView(Context context) {
        super(context);
        initialize();
    }

    public InboxBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public InboxBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        int unreadCount = SharedPreferenceManager.get().getInt(INBOX_UNREAD_MESSAGES, 0);
        super.setText(String.valueOf(unreadCount));
        setPadding(0, 0, 0, 0);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_esb_red_circle_paint));
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.default_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setTextSize(UserInterfaceHelper.fromSpToPx(getContext(), 11));

        textBounds = new Rect();

        // Posted, so the listener set right after construction is the one told.
        new Handler(Looper.getMainLooper()).post(new InboxBadgeVisibilityTask(this, unreadCount));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The count is read on every draw, so a change to the preference shows on the next
        // invalidate.
        int unreadCount = SharedPreferenceManager.get().getInt(INBOX_UNREAD_MESSAGES, 0);

        if (unreadCount != 0) {
            String text = String.valueOf(unreadCount);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            final int halfWidth = getMeasuredWidth() / 2, halfHeight = getMeasuredHeight() / 2;
            // The circle fits the text, and is never smaller than 8dp.
            int radius = Math.max(Math.max(textBounds.height(), textBounds.width()),
                    UserInterfaceHelper.fromDpToPx(getContext(), 8));
            canvas.drawCircle(halfWidth, halfHeight, radius, circlePaint);
            canvas.drawText(text, halfWidth, halfHeight + textBounds.height() / 2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, on the smaller side, with 200 px for an unconstrained side, as BadgeView.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 200;
        int height = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(heightMeasureSpec) : 200;
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    public void setListener(CheckInboxVisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given count and stores it as the unread inbox count. s must be an integer.
     */
    public void setText(String s) {
        super.setText(s);
        SharedPreferenceManager.get().save(INBOX_UNREAD_MESSAGES, Integer.parseInt(s));
        invalidate();
    }
}
