package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;

/**
 * Connects to the battery picked in the list, showing the connecting state. Run on the main thread
 * a moment after the previous connection was dropped.
 */
class DelayedConnectTask implements Runnable {

    final ChangeBatteryFragment fragment;

    DelayedConnectTask(ChangeBatteryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ChangeBatteryFragment.showConnectingState(fragment);
        BikeConnectionLogic.getInstance().connectToBikeOneShot(fragment.connectionHandler, fragment.selectedDeviceName);
    }
}
