package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash.CrashDetectionReceivedRequestsFragment;

/**
 * The requests of other users to have the user as crash contact, shown by
 * {@link CrashDetectionReceivedRequestsFragment}. Opened from a notification, the action of the
 * intent (CONFIRM or DENY) and {@link #NOTIFICATION_USER_ID} tell the fragment which request to
 * answer and how.
 */
public class CrashDetectionReceivedRequestsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    public static final String NOTIFICATION_USER_ID = "NOTIFICATION_USER_ID";

    @Override
    protected Fragment createFragment(final int id) {
        return CrashDetectionReceivedRequestsFragment.newInstance(getIntent().getAction(),
                getIntent().getStringExtra(NOTIFICATION_USER_ID));
    }

    @Override
    protected String getFragmentTag(final int id) {
        return CrashDetectionReceivedRequestsFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which sets the default title.
        setToolbarTitle(getString(R.string.CrashDetectionReceivedRequestsActivity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
