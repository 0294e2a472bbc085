/*
 * Draws a centred row of dots from two shared values, pageCount and currentPage. setViewPager must
 * come first, with the pager already holding its adapter, because updateFromPager reads both the
 * pager and its adapter. A data change re-reads the count and current item and asks for a new
 * layout. A page selection only moves the filled dot. onMeasure and onDraw compute the same row
 * width, so the drawn row fits the measured size.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

/**
 * A row of dots under a {@link ViewPager}, one per page, with the current page's dot filled. It
 * follows page changes and changes of the pager adapter's data.
 */
public class CircleIndicator extends View {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int spacing;

    private ViewPager viewPager;
    private int pageCount;
    private int currentPage;

    /**
     * Runs on any adapter data change, so adding or removing pages re-sizes the row.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFromPager();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setColor(Color.WHITE);
        // 102 of 255 leaves the unselected dots at 40% opacity, the same white as the filled one.
        unselectedPaint.setAlpha(102);
        radius = UserInterfaceHelper.fromDpToPx(context, 4);
        spacing = UserInterfaceHelper.fromDpToPx(context, 8);
    }

    /**
     * Shows the pages of the given pager, which must already have its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the filled dot changes here, so a redraw is enough and no new layout is
                // needed.
                currentPage = position;
                invalidate();
            }
        });
        updateFromPager();
    }

    private void updateFromPager() {
        pageCount = viewPager.getAdapter().getCount();
        currentPage = viewPager.getCurrentItem();
        // A new layout is needed because the measured width depends on pageCount.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 pages with a radius of 4dp and spacing of 8dp, this gives 3·8 + 2·8 = 40dp plus
        // padding. With 0 pages, the max keeps the spacing term at 0, so only the padding remains.
        int width = getPaddingLeft() + getPaddingRight() + pageCount * 2 * radius + Math.max(0, pageCount - 1) * spacing;
        int height = getPaddingTop() + getPaddingBottom() + 2 * radius;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowWidth = pageCount * 2 * radius + Math.max(0, pageCount - 1) * spacing;
        // The row is centred in the view.
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? selectedPaint : unselectedPaint);
            // Each step is one diameter plus the gap.
            x += 2 * radius + spacing;
        }
    }
}
