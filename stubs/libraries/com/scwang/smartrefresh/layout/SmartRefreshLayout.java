/*
 * Stand-in for SmartRefreshLayout, com.scwang.smartrefresh (no registry serves it): a FrameLayout
 * around the content that draws no header or footer. A finger dragged down by at least the header
 * height (100dp) while the content is at its top starts a refresh, and one dragged up as far while
 * the content is at its bottom starts a load of more content, when enabled. Starting and finishing
 * change the state and call the listeners it was handed, on the main looper.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Pull-to-refresh and pull-to-load-more layout.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int HEADER_HEIGHT_DP = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final float triggerDistance;

    private RefreshState state = RefreshState.None;
    private RefreshHeader refreshHeader;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableHeaderTranslationContent = true;
    private OnRefreshListener refreshListener;
    private OnRefreshLoadmoreListener loadmoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setRefreshHeader(RefreshHeader header) {
        this.refreshHeader = header;
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadmore(boolean enabled) {
        this.enableLoadmore = enabled;
    }

    @Override
    public void setEnableHeaderTranslationContent(boolean enabled) {
        this.enableHeaderTranslationContent = enabled;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Sets one listener for both refreshing and loading more.
     */
    @Override
    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.refreshListener = listener;
        this.loadmoreListener = listener;
    }

    @Override
    public void setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.multiPurposeListener = listener;
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0, true);
    }

    @Override
    public void finishRefresh(int delayed) {
        finishRefresh(delayed, true);
    }

    @Override
    public void finishRefresh(boolean success) {
        finishRefresh(0, success);
    }

    /**
     * After the delay, if a refresh is still running: tells the multi-purpose listener that the
     * header finished, then goes back to no state.
     */
    private void finishRefresh(int delayed, boolean success) {
        mainHandler.postDelayed(() -> {
            if (state == RefreshState.Refreshing) {
                if (multiPurposeListener != null) {
                    multiPurposeListener.onHeaderFinish(refreshHeader, success);
                }
                setState(RefreshState.None);
            }
        }, delayed);
    }

    @Override
    public void finishLoadmore(int delayed) {
        mainHandler.postDelayed(() -> {
            if (state == RefreshState.Loading) {
                setState(RefreshState.None);
            }
        }, delayed);
    }

    @Override
    public void finishLoadmore(boolean success) {
        finishLoadmore(0);
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return canPull(event.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                float distance = event.getY() - downY;
                if (distance >= triggerDistance && canPull(distance)) {
                    startRefresh();
                } else if (distance <= -triggerDistance && canPull(distance)) {
                    startLoadmore();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Whether a drag of the given distance (down is positive) past the touch slop may pull the
     * header or the footer out.
     */
    private boolean canPull(float distance) {
        if (!isEnabled() || state != RefreshState.None) {
            return false;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (distance > touchSlop) {
            return enableRefresh && (content == null || !content.canScrollVertically(-1));
        }
        if (distance < -touchSlop) {
            return enableLoadmore && (content == null || !content.canScrollVertically(1));
        }
        return false;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        setState(RefreshState.Loading);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onLoadmore(this);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, oldState, newState);
        }
    }
}
