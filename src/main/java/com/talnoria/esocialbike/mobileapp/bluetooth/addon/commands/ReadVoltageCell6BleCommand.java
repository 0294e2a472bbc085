package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 6.
 */
public class ReadVoltageCell6BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell6BleCommand() {
        super(6);
    }
}
