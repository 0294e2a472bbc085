package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 9.
 */
public class ReadVoltageCell9BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell9BleCommand() {
        super(9);
    }
}
