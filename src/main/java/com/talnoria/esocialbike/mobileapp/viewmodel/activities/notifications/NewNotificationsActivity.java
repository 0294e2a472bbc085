package com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.notifications.NewNotificationsFragment;

/**
 * The notifications, a section of the navigation drawer shown by {@link NewNotificationsFragment}.
 */
public class NewNotificationsActivity extends NavigationDrawerSingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected int getSectionId() {
        return R.id.navigation_drawer_item_notifications;
    }

    @Override
    protected Fragment createFragment(final int position) {
        return new NewNotificationsFragment();
    }

    @Override
    protected String getFragmentTag(final int position) {
        return NewNotificationsFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.NewNotificationsActivity));
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
