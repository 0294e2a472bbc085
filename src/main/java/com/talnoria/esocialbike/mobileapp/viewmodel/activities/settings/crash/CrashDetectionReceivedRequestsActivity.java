package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash.CrashDetectionReceivedRequestsFragment;

/**
 * The requests of other users to have the user as crash contact, shown by
 * {@link CrashDetectionReceivedRequestsFragment}. Opened from a notification, the action of the
 * intent (CONFIRM or DENY) and {@link #NOTIFICATION_USER_ID} tell the fragment which request to
 * answer and how.
 */
public class CrashDetectionReceivedRequestsActivity extends TitledSingleFragmentActivity {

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
    protected int getTitleResId() {
        return R.string.CrashDetectionReceivedRequestsActivity;
    }
}
