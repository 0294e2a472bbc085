package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 12.
 */
public class ReadVoltageCell12BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell12BleCommand() {
        super(12);
    }
}
