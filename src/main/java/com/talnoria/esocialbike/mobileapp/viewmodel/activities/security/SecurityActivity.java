package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.SecurityFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.LocationSettingsDisabledDialog;

/**
 * The security of the user's bikes, shown by {@link SecurityFragment}, which is told of the alarm
 * state. It answers the dialog that asks to turn the location on.
 */
public class SecurityActivity extends TitledSingleFragmentActivity implements LocationSettingsDisabledDialog.LocalizationSettingsDisabledDialogListener {

    /**
     * Told of the alarm state of the bike.
     */
    public interface OnAlarmEventListener {
        void onInAlarm(boolean isInAlarm);
    }

    private OnAlarmEventListener alarmEventListener;

    @Override
    protected Fragment createFragment(final int id) {
        final SecurityFragment fragment = SecurityFragment.newInstance(new Bundle());
        alarmEventListener = fragment;
        return fragment;
    }

    @Override
    protected String getFragmentTag(final int id) {
        return SecurityFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.SecurityActivity;
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        super.onDispatchTrackerEvent(trackerState);
        alarmEventListener.onInAlarm(trackerState == TrackerState.ALARM);
    }

    @Override
    public void onSettingsClicked() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onIgnore() {
    }
}
