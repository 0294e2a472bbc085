package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

/**
 * Add-on command whose answer is the value read from its characteristic.
 */
public abstract class AddonReadCharacteristicCommand<T, S> extends AddonBleCharacteristicCommand<T, S> {
}
