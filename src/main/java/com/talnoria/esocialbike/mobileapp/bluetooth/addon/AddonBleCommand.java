package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

/**
 * Command for the battery management system behind the add-on: its one-byte command code is
 * written to the add-on's BMS data characteristic and the answer arrives as a notification.
 */
public abstract class AddonBleCommand<T, S> extends BleCommand<T, S> {

    protected AddonBleCommand() {
    }

    /**
     * @param name the command name used by the chain and the log
     * @param code the battery command code sent as the only request byte
     */
    protected AddonBleCommand(String name, int code) {
        setName(name);
        setData(new byte[]{(byte) code});
        setWaitResponse(false);
    }
}
