package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.AppInfoFragment;

/**
 * The information on the app (privacy, contacts, FAQ, tutorials, version), a section of the navigation drawer shown by {@link AppInfoFragment}.
 */
public class AppInfoActivity extends NavigationDrawerSingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected int getSectionId() {
        return R.id.navigation_drawer_item_app_info;
    }

    @Override
    protected Fragment createFragment(final int position) {
        return new AppInfoFragment();
    }

    @Override
    protected String getFragmentTag(final int position) {
        return AppInfoFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.AppInfoActivity));
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
