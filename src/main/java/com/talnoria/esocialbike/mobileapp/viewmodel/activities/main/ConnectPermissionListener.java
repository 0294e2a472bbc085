/*
 * Receives the result of the location permission check that a finishing ConnectRetryTimer starts.
 * A grant connects to the timer's Bluetooth name through its activity. A denial does nothing. A
 * rationale request simply lets the system prompt continue.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

class ConnectPermissionListener implements PermissionListener {
    final ConnectRetryTimer timer;

    ConnectPermissionListener(final ConnectRetryTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        timer.activity.connectWithPermissions(timer.btName);
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        // Continuing without a rationale dialog lets the system permission prompt appear straight
        // away.
        permissionToken.continuePermissionRequest();
    }
}
