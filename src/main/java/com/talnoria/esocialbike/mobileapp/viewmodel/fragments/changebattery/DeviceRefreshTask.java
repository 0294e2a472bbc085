package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts fetchBikeAdditionalData to the main looper, so this runnable can be run from the scan
 * executor's thread.
 */
class DeviceRefreshTask implements Runnable {

    final ChangeBatteryFragment fragment;

    DeviceRefreshTask(ChangeBatteryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> fragment.fetchBikeAdditionalData());
    }
}
