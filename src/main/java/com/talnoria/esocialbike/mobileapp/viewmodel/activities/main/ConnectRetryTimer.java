/*
 * Delays a bike connection attempt. When the countdown ends it either runs the fine-location
 * permission check, whose grant leads to connectWithPermissions, or, if the activity already has a
 * location permission request open, flags the activity to connect once that request is granted.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.karumi.dexter.Dexter;

class ConnectRetryTimer extends CountDownTimer {

    final MainPageActivity activity;
    final String btName;

    ConnectRetryTimer(final MainPageActivity activity, final long millisInFuture, final long countDownInterval, final String btName) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.btName = btName;
    }

    @Override
    public void onTick(long l) {
        // do nothing
    }

    @Override
    public void onFinish() {
        if (!activity.permissionRequestPending) {
            Dexter.withActivity(BaseActivity.currentActivity)
                .withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new ConnectPermissionListener(this))
                .onSameThread()
                .check();

        } else {
            // requestUpdates reads and clears this flag, then connects to the current bike instead
            // of the name held by this timer.
            activity.connectAfterPermission = true;
        }
    }
}
