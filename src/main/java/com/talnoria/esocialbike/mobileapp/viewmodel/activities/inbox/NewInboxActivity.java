package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox.InboxFragment;

/**
 * The inbox, a section of the navigation drawer shown by {@link InboxFragment}.
 */
public class NewInboxActivity extends NavigationDrawerSingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected int getSectionId() {
        return R.id.navigation_drawer_item_inbox;
    }

    @Override
    protected Fragment createFragment(final int position) {
        return InboxFragment.newInstance(new Bundle());
    }

    @Override
    protected String getFragmentTag(final int position) {
        return InboxFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.NewInboxActivity));
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
