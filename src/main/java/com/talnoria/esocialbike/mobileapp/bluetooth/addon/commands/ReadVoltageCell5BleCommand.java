package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 5.
 */
public class ReadVoltageCell5BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell5BleCommand() {
        super(5);
    }
}
