package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 2.
 */
public class ReadVoltageCell2BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell2BleCommand() {
        super(2);
    }
}
