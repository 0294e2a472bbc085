package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.os.Bundle;

import androidx.annotation.StringRes;

/**
 * A {@link SingleFragmentActivity} with its own title and the up arrow in its toolbar, which takes
 * the alarm look (and plays the siren) while a bike is in alarm.
 */
public abstract class TitledSingleFragmentActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * @return the title of the toolbar
     */
    @StringRes
    protected abstract int getTitleResId();

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which sets the default title.
        setToolbarTitle(getString(getTitleResId()));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
