/*
 * A horizontal RecyclerView whose fling does not coast but snaps one visible item to the screen
 * center with a smooth scroll. The two-argument constructor records the display width, and fling
 * uses it to work out the side margin that would center an item. A positive horizontal velocity
 * centers the last visible item and any other value centers the first; simulateTouch triggers the
 * positive case.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselRecyclerView extends RecyclerView {

    /**
     * Only set by the AttributeSet constructor; the Context-only constructor leaves it 0.
     */
    private int screenWidth;

    public CarouselRecyclerView(Context context) {
        super(context);
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Casts without checking, so the layout manager must be a LinearLayoutManager.
        LinearLayoutManager geoilneerLayoutManager = (LinearLayoutManager) getLayoutManager();
        int lastItemIndex = geoilneerLayoutManager.findLastVisibleItemPosition();

        View firstItem  = geoilneerLayoutManager.findViewByPosition(geoilneerLayoutManager.findFirstVisibleItemPosition());
        View lastItem   = geoilneerLayoutManager.findViewByPosition(lastItemIndex);

        if (firstItem == null || lastItem == null)
            return true;

        // Example: screenWidth 1080 and an 800 px item give a margin of 140.
        int leftMargin  = (screenWidth - lastItem.getWidth()) / 2;
        int rightMargin = (screenWidth - firstItem.getWidth()) / 2;

        int first               = rightMargin + firstItem.getWidth();
        // Scrolling by this distance moves the last visible item's left edge to the margin.
        // Example: left 900, margin 140, so it scrolls 760 px and the item is centered.
        int displacementRight   = lastItem.getLeft()  - leftMargin;
        // first is the right edge a centered first item would have. Example: 140 + 800 = 940; with
        // firstItem right at 300 this is 640, and scrolling by -640 moves that edge to 940.
        int displacementLeft    = first - firstItem.getRight();

        if (velocityX > 0)
            this.smoothScrollBy(displacementRight, 0);
        else
            this.smoothScrollBy(-displacementLeft, 0);

        return true;
    }

    public void simulateTouch() {
        // A positive velocity with no vertical part takes the rightward branch, centering the last
        // visible item.
        fling(1, 0);
    }
}
