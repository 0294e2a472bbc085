package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 8.
 */
public class ReadVoltageCell8BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell8BleCommand() {
        super(8);
    }
}
