package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;

/**
 * Command bound to a characteristic of the utility service.
 */
public abstract class UtilityCommand<T, S> extends BleCommand<T, S> {

    /**
     * @param service the utility service
     * @return the UUID of the characteristic this command reads or writes
     */
    public abstract String getCharacteristicUUID(UtilityService service);
}
