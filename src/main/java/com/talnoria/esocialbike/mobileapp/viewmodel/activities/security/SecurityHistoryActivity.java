package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.SecurityHistoryFragment;

/**
 * The history of the alarms of the user's bikes, shown by {@link SecurityHistoryFragment}.
 */
public class SecurityHistoryActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected Fragment createFragment(final int id) {
        return SecurityHistoryFragment.newInstance(new Bundle());
    }

    @Override
    protected String getFragmentTag(final int id) {
        return SecurityHistoryFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which sets the default title.
        setToolbarTitle(getString(R.string.SecurityHistoryActivity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
