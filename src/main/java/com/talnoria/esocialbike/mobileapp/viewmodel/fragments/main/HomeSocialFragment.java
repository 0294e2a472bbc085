/*
 * Shows the general social post feed as one page of the home pager, reusing SocialPostFragment
 * with its header hidden. In landscape the options menu adds a segmented toolbar whose items post
 * bus events to switch home pages, plus search. In portrait only the search menu is shown. Search
 * opens SocialSearchUserActivity, and when the pager resumes this page it asks the host activity
 * to bind the toolbar background.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialSearchUserActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostFragment;

public class HomeSocialFragment extends SocialPostFragment implements HomePagePagerAdapter.FragmentLifecycle {

    /**
     * The bundle is attached with setArguments, so the framework restores it if the fragment is
     * recreated.
     */
    public static HomeSocialFragment newInstance(Bundle bundle) {
        HomeSocialFragment fragment = new HomeSocialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without setHasOptionsMenu the framework never calls onCreateOptionsMenu for this
        // fragment, and retaining the instance keeps it across configuration changes such as
        // rotation.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        // Inherited feed settings: no author id, with load more and refresh both switched on.
        this.authorId = null;
        this.enableLoadMore = true;
        this.enableRefresh = true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The host is cast to MainPageActivity here, and its reported orientation picks between
        // the landscape and portrait menus.
        if (getActivity() != null && ((MainPageActivity)getActivity()).getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.menu.menu_search_land, menu);

            // SEGMENTED TOOLBAR - bike
            MenuItem bike = menu.findItem(R.id.bike);
            // Each segmented item posts its own page event on the bus, and returning true marks
            // the click as consumed.
            bike.setOnMenuItemClickListener(menuItem -> {
                BusManager.getInstance().post(new GoToHomeBikeEvent());
                return true;
            });

            // SEGMENTED TOOLBAR - navigation
            MenuItem navigation = menu.findItem(R.id.navigation);
            navigation.setOnMenuItemClickListener(menuItem -> {
                BusManager.getInstance().post(new GoToHomeNavigationEvent());
                return true;
            });

            // SEGMENTED TOOLBAR - social
            MenuItem social = menu.findItem(R.id.social);
            // Only the social item has its icon replaced, which sets it apart from the other
            // segments.
            social.setIcon(R.drawable.esb_seg_social);
            social.setOnMenuItemClickListener(menuItem -> {
                BusManager.getInstance().post(new GoToHomeSocialEvent());
                return true;
            });

            // SEGMENTED TOOLBAR - cockpit
            MenuItem cockpit = menu.findItem(R.id.cockpit);
            cockpit.setOnMenuItemClickListener(menuItem -> {
                BusManager.getInstance().post(new GoToHomeCockpitEvent());
                return true;
            });

        } else {
            // Portrait has no segmented toolbar, only the search menu.
            inflater.inflate(R.menu.menu_search, menu);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            // The base layout's header is hidden, and the null check covers the base class
            // returning no view.
            rootView.findViewById(R.id.header).setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Opens the user search when the search action is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // When the fragment is detached nothing is started, but the item still counts as
            // handled.
            if (getActivity() != null)
                startActivity(new Intent(getActivity(), SocialSearchUserActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @NonNull
    protected String getNumOfPostKey() {
        // Key handed to the base class through getNumOfPostKey; this page supplies the general
        // one.
        return "NUMBER_OF_POSTS_GENERAL";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This requires the host to be a MainPageActivity, since the cast is made without a check.
     */
    @Override
    public void onResumeFragment() {
        ((MainPageActivity)getActivity()).bindToolbarBackground(this);
    }

}
