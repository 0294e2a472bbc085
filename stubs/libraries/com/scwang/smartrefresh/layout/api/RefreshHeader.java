/*
 * Stand-in for SmartRefreshLayout's header interface, com.scwang.smartrefresh (no registry serves
 * it).
 */
package com.scwang.smartrefresh.layout.api;

/**
 * The view shown above the content while pulling down to refresh.
 */
public interface RefreshHeader {
}
