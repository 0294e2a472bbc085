package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostDetailFragment;

/**
 * One post, shown by {@link SocialPostDetailFragment} from its id ({@link #EXTRA_CONTENT_ID}) and
 * the detail already received ({@link #EXTRA_CONTENT_RESPONSE}, as JSON).
 */
public class SocialPostDetailActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_CONTENT_RESPONSE = "EXTRA_CONTENT_RESPONSE";

    @Override
    protected Fragment createFragment(final int id) {
        return SocialPostDetailFragment.newInstance(getIntent().getStringExtra(EXTRA_CONTENT_ID),
                getIntent().getStringExtra(EXTRA_CONTENT_RESPONSE));
    }

    @Override
    protected String getFragmentTag(final int id) {
        return SocialPostDetailFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which sets the default title.
        setToolbarTitle(getString(R.string.SocialPostDetailActivity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
