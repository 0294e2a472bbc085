package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import android.view.View;

/**
 * A tap on the follow icon of a search result follows or unfollows that user.
 */
class FollowClickListener implements View.OnClickListener {

    private final MySocialSearchResultRecyclerViewAdapter adapter;
    private final MySocialSearchResultRecyclerViewAdapter.ItemViewHolder itemHolder;

    FollowClickListener(MySocialSearchResultRecyclerViewAdapter adapter,
                        MySocialSearchResultRecyclerViewAdapter.ItemViewHolder itemHolder) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View view) {
        adapter.followUnfollowUser(itemHolder);
    }
}
