package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

/**
 * Reads the voltage of cell 13.
 */
public class ReadVoltageCell13BleCommand extends ReadVoltageCellBleCommand {

    public ReadVoltageCell13BleCommand() {
        super(13);
    }
}
