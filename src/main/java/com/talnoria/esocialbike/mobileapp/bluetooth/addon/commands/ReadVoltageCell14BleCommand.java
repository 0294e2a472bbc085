package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 14.
 */
public class ReadVoltageCell14BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell14BleCommand() {
        super(14);
    }
}
