package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;

/**
 * Command bound to a characteristic of its own in the add-on service, instead of the BMS data
 * characteristic.
 */
public abstract class AddonBleCharacteristicCommand<T, S> extends BleCommand<T, S> {

    /**
     * @param service the add-on service, which picks the 16- or 128-bit UUID
     * @return the UUID of the characteristic this command reads or writes
     */
    public abstract String getCharacteristicUUID(AddonBleService service);
}
