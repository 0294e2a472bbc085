/*
 * Handles taps on a place autocomplete prediction in the navigation search. It checks GPS, then
 * network, and shows a short toast for the first one missing. Only when both pass is the
 * prediction passed to HomeNavigationFragment.fetchPlaceDetails.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.ResultListAdapter;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

class NavigationPredictionClickListener implements ResultListAdapter.OnItemClickListener {

    private final HomeNavigationFragment navigationFragment;

    NavigationPredictionClickListener(HomeNavigationFragment navigationFragment) {
        this.navigationFragment = navigationFragment;
    }

    @Override
    public void onItemClick(AutocompletePrediction item) {
        // GPS is checked first, so with both GPS and network off only the GPS toast appears.
        if (!NavigationUtil.isGpsEnabled(navigationFragment.context)) {
            Toast.makeText(navigationFragment.context, R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
        } else if (!ConnectionHelper.isConnected(navigationFragment.context)) {
            Toast.makeText(navigationFragment.context, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        } else {
            HomeNavigationFragment.fetchPlaceDetails(navigationFragment, item);
        }
    }
}
