package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;

/**
 * Command answered by reading one characteristic of the motor controller service. The request
 * bytes only hold the controller's command code, for the log.
 */
public abstract class ControllerBleCommand<T, S> extends BleCommand<T, S> {

    protected ControllerBleCommand() {
    }

    /**
     * @param name the command name used by the chain and the log
     * @param code the controller command code of the value
     */
    protected ControllerBleCommand(String name, int code) {
        setName(name);
        setData(new byte[]{(byte) code});
        setWaitResponse(false);
    }

    /**
     * @param service the controller service, which picks the 16- or 128-bit UUID
     * @return the UUID of the characteristic this command reads or writes
     */
    public abstract String getCharacteristicUUID(ControllerBleService service);
}
