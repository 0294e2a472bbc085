package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 16.
 */
public class ReadVoltageCell16BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell16BleCommand() {
        super(16);
    }
}
