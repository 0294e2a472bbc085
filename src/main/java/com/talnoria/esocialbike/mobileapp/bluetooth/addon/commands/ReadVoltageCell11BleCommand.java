package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 11.
 */
public class ReadVoltageCell11BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell11BleCommand() {
        super(11);
    }
}
