package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 15.
 */
public class ReadVoltageCell15BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell15BleCommand() {
        super(15);
    }
}
