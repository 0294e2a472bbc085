package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.os.Bundle;

import androidx.annotation.StringRes;

/**
 * A section of the navigation drawer shown by one fragment, with its own title, which takes the
 * alarm look (and plays the siren) while a bike is in alarm.
 */
public abstract class DrawerSectionActivity extends NavigationDrawerSingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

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
        setToolbarTitle(getString(getTitleResId()));
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
