/*
 * Receives the reply to the profile update made in RoutesSettingsFragment.toggleMeasurementUnit:
 * an error shows a server-error toast, and a parsed reply refreshes the unit label.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

class UpdateProfileResponseListener implements VolleyResponseListener {

    final RoutesSettingsFragment fragment;

    UpdateProfileResponseListener(RoutesSettingsFragment routesSettingsFragment) {
        this.fragment = routesSettingsFragment;
    }

    @Override
    public void onResponseSuccess(String responseTag, String response) {

    }

    @Override
    public void onResponseError(String errorTag, int error) {
        // Both callbacks do nothing once the fragment is detached from its activity.
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponseParsed(String responseTag, Object obj) {
        if (fragment.getActivity() != null) {
            fragment.updateMeasurementUnitLabel();
        }
    }

}
