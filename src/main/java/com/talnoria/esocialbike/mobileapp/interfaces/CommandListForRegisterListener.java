package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Told when the bike's command list, needed to register the bike, has been read.
 */
public interface CommandListForRegisterListener {

    void onCommandListReceived(boolean bikeIsNew);
}
