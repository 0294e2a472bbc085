package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.TutorialFragment;

/**
 * Shows a tutorial with {@link TutorialFragment}: the one of {@link #EXTRA_TUTORIAL_TYPE}, or the
 * discovery of the app when the extra is absent.
 */
public class TutorialActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * The {@link TutorialFragment.TutorialType} to show (Serializable).
     */
    public static final String EXTRA_TUTORIAL_TYPE = "EXTRA_TUTORIAL_TYPE";

    @Override
    protected Fragment createFragment(final int id) {
        final TutorialFragment.TutorialType type = getIntent().hasExtra(EXTRA_TUTORIAL_TYPE)
                ? (TutorialFragment.TutorialType) getIntent().getSerializableExtra(EXTRA_TUTORIAL_TYPE)
                : TutorialFragment.TutorialType.DISCOVER;
        return TutorialFragment.newInstance(type);
    }

    @Override
    protected String getFragmentTag(final int id) {
        return TutorialFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which sets the default title.
        setToolbarTitle(getString(R.string.TutorialActivity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
