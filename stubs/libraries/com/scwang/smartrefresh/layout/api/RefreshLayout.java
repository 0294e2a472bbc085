/*
 * Stand-in for SmartRefreshLayout's layout interface, com.scwang.smartrefresh (no registry serves
 * it).
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * A layout that refreshes its content when pulled down and loads more when pulled up.
 */
public interface RefreshLayout {

    void setRefreshHeader(RefreshHeader header);

    void setEnableRefresh(boolean enabled);

    void setEnableLoadmore(boolean enabled);

    void setEnableHeaderTranslationContent(boolean enabled);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    void setOnMultiPurposeListener(OnMultiPurposeListener listener);

    /**
     * Ends a running refresh, successfully, at once.
     */
    void finishRefresh();

    /**
     * Ends a running refresh, successfully, after the given milliseconds.
     */
    void finishRefresh(int delayed);

    /**
     * Ends a running refresh at once, telling whether it succeeded.
     */
    void finishRefresh(boolean success);

    /**
     * Ends a running load of more content after the given milliseconds.
     */
    void finishLoadmore(int delayed);

    /**
     * Ends a running load of more content at once, telling whether it succeeded.
     */
    void finishLoadmore(boolean success);

    boolean isRefreshing();

    boolean isLoading();
}
