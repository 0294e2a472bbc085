package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 1.
 */
public class ReadVoltageCell1BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell1BleCommand() {
        super(1);
    }
}
