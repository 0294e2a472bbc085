package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 4.
 */
public class ReadVoltageCell4BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell4BleCommand() {
        super(4);
    }
}
