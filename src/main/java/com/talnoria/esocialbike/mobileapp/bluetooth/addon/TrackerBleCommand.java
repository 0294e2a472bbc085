package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;

/**
 * Command answered by reading, or acted on by writing, one characteristic of the tracker service.
 */
public abstract class TrackerBleCommand<T, S> extends BleCommand<T, S> {

    /**
     * @param service the tracker service
     * @return the UUID of the characteristic this command reads or writes
     */
    public abstract String getCharacteristicUUID(TrackerBleService service);
}
