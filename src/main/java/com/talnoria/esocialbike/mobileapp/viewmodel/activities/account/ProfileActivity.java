/*
 * Builds the signed-in user's profile page on top of the navigation drawer. onCreate fills a
 * two-page ViewPager through an anonymous pager adapter and ties it to the tab strip. It also
 * wires the pull-to-refresh layout, whose refresh and load-more gestures are forwarded to
 * whichever content list registered through setSocialRefreshContentListListener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.app.Fragment;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.social.SocialRefreshContentListListener;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TabbedFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialInfoFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostFragment;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * The profile of the signed-in user, a section of the navigation drawer: the posts
 * ({@link SocialPostFragment}) and the information ({@link SocialInfoFragment}), one tab each.
 * Pulling the page refreshes the posts, and pulling at its end loads more of them. Opened from a
 * list with "EXTRA_SHOULD_ENABLE_BACK", the toolbar shows a back arrow instead of the drawer's.
 */
public class ProfileActivity extends NavigationDrawerActivity {

    /**
     * Null until a content list registers. Each gesture checks it, so a pull before registration
     * only ends the layout's animation.
     */
    private SocialRefreshContentListListener refreshContentListListener;

    /**
     * @param listener the content list that the pulls of this page refresh and extend
     */
    public void setSocialRefreshContentListListener(final SocialRefreshContentListListener listener) {
        this.refreshContentListListener = listener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A missing extra gives false. It is read ahead of super.onCreate, so the flag is already
        // set while the superclass builds the drawer and toolbar.
        shouldEnableBack = getIntent().getBooleanExtra("EXTRA_SHOULD_ENABLE_BACK", false);
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.ProfileActivity));

        final ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabbedFragmentActivity.AbstractPagerAdapter(getFragmentManager()) {
            @Override
            protected Fragment getCurrentItem(final int position) {
                // Position 0 is the posts tab and every other position is the information tab.
                // Each call makes a new fragment.
                return position == 0 ? SocialPostFragment.newInstance() : SocialInfoFragment.newInstance();
            }

            @Override
            public int getNumberOfItems() {
                // Must agree with the two cases used in getCurrentItem and getAbstractPageTitle.
                return 2;
            }

            @Override
            protected CharSequence getAbstractPageTitle(final int position) {
                return getString(position == 0 ? R.string.profile_posts : R.string.profile_info);
            }
        });
        ((TabLayout) findViewById(R.id.tabContainer)).setupWithViewPager(viewPager);

        final SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                if (refreshContentListListener != null) {
                    refreshContentListListener.onRefresh();
                }
                // The refresh animation stops at once, without waiting for the listener's content
                // to arrive.
                layout.finishRefresh();
            }

            @Override
            public void onLoadmore(final RefreshLayout layout) {
                if (refreshContentListListener != null) {
                    refreshContentListListener.onLoadMore();
                }
                // Load-more ends after a 500 ms delay, whether or not a listener was set.
                layout.finishLoadmore(500);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_drawer_profile;
    }

    @Override
    protected int getSectionId() {
        return R.id.navigation_drawer_item_profile;
    }

    @Override
    protected void onToolbarNavigationClicked() {
        // A tap on the toolbar's navigation icon is handled as a back press.
        onBackPressed();
    }
}
