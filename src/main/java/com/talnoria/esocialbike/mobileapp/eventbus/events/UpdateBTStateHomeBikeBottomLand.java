package com.talnoria.esocialbike.mobileapp.eventbus.events;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment;

/**
 * Tells the landscape bike panel the state of the bike link.
 */
public class UpdateBTStateHomeBikeBottomLand {

    public final HomeBikeFragment.BluetoothState bluetoothState;

    public UpdateBTStateHomeBikeBottomLand(HomeBikeFragment.BluetoothState bluetoothState) {
        this.bluetoothState = bluetoothState;
    }
}
