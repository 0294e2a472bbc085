/*
 * Stand-in for SmartRefreshLayout's refresh listener, com.scwang.smartrefresh (no registry serves
 * it).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Told when a refresh starts.
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
