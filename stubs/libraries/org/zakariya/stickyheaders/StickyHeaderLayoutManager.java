/*
 * Stand-in for the sticky headers library's layout manager, org.zakariya.stickyheaders (no
 * registry serves it): a vertical LinearLayoutManager, so headers scroll with their section
 * instead of sticking to the top.
 */
package org.zakariya.stickyheaders;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a SectioningAdapter's rows out in a vertical list.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager reads no context from this constructor.
        super(null, RecyclerView.VERTICAL, false);
    }

    /**
     * The holder of the topmost item row on screen (headers are skipped), or null if none is.
     *
     * @param fullyVisibleOnly whether the row must be wholly on screen
     */
    public SectioningAdapter.ItemViewHolder getFirstVisibleItemViewHolder(boolean fullyVisibleOnly) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        SectioningAdapter.ItemViewHolder first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder holder = ((RecyclerView) child.getParent()).getChildViewHolder(child);
            int childTop = getDecoratedTop(child);
            int childBottom = getDecoratedBottom(child);
            boolean visible = fullyVisibleOnly
                    ? childTop >= top && childBottom <= bottom
                    : childBottom > top && childTop < bottom;
            if (visible && holder instanceof SectioningAdapter.ItemViewHolder
                    && (first == null || getPosition(child) < first.getLayoutPosition())) {
                first = (SectioningAdapter.ItemViewHolder) holder;
            }
        }
        return first;
    }
}
