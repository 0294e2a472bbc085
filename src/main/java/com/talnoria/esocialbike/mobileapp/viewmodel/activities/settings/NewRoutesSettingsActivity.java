package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.RoutesSettingsFragment;

/**
 * The route settings, shown by {@link RoutesSettingsFragment}.
 */
public class NewRoutesSettingsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected Fragment createFragment(final int id) {
        return RoutesSettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(final int id) {
        return RoutesSettingsFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which sets the default title.
        setToolbarTitle(getString(R.string.NewRoutesSettingsActivity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
