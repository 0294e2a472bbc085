/*
 * Stand-in for SmartRefreshLayout's refresh and load-more listener, com.scwang.smartrefresh (no
 * registry serves it).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Told when a refresh or a load of more content starts.
 */
public interface OnRefreshLoadmoreListener extends OnRefreshListener {

    void onLoadmore(RefreshLayout refreshLayout);
}
