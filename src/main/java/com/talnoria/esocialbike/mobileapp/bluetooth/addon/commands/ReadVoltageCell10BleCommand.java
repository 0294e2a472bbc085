package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 10.
 */
public class ReadVoltageCell10BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell10BleCommand() {
        super(10);
    }
}
