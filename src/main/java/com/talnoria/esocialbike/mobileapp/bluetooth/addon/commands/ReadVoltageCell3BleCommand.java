package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 3.
 */
public class ReadVoltageCell3BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell3BleCommand() {
        super(3);
    }
}
