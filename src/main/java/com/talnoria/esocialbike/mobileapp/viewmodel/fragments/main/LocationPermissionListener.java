/*
 * Dexter callback for the navigation fragment's location permission request. Only when every
 * requested permission is granted does it register the fragment as map surface, annotation and
 * position listener, fetch the SKMapManager and start location updates. With any permission
 * denied, nothing is set up.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

class LocationPermissionListener implements MultiplePermissionsListener {

    private final HomeNavigationFragment navigationFragment;

    LocationPermissionListener (HomeNavigationFragment navigationFragment) {
        this.navigationFragment = navigationFragment;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            // set the listener
            navigationFragment.mapViewHolder.setMapSurfaceCreatedListener(navigationFragment);
            navigationFragment.mapViewHolder.setMapAnnotationListener(navigationFragment);
            // initialize map manager
            navigationFragment.mapManager = SKMapManager.getInstance(navigationFragment.getActivity().getApplication());
            navigationFragment.mapManager.addCurrentPositionListener(navigationFragment);
            // start tracking location
            navigationFragment.mapManager.startLocationUpdates();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // The request goes on at once, with no rationale shown to the user.
        token.continuePermissionRequest();
    }
}
