package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 7.
 */
public class ReadVoltageCell7BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell7BleCommand() {
        super(7);
    }
}
