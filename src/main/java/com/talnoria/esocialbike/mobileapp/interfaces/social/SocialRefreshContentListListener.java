package com.talnoria.esocialbike.mobileapp.interfaces.social;

/**
 * A content list that can load its next page and refresh.
 */
public interface SocialRefreshContentListListener {

    void onLoadMore();

    void onRefresh();
}
