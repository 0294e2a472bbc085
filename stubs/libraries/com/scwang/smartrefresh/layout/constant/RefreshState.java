/*
 * Stand-in for SmartRefreshLayout's states, com.scwang.smartrefresh (no registry serves it).
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * What a refresh layout is doing.
 */
public enum RefreshState {
    None, Refreshing, Loading
}
