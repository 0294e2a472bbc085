/*
 * Stand-in for SmartRefreshLayout's footer interface, com.scwang.smartrefresh (no registry serves
 * it).
 */
package com.scwang.smartrefresh.layout.api;

/**
 * The view shown below the content while pulling up to load more.
 */
public interface RefreshFooter {
}
