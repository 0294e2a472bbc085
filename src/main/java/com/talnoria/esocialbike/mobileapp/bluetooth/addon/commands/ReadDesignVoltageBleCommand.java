/*
 * Reads the design voltage with code 0x19 as a 2-byte little-endian unsigned value and stores it
 * in the battery model entity of the given list.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;

import java.util.List;

/**
 * Reads the voltage the battery was designed for.
 */
public class ReadDesignVoltageBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadDesignVoltageBleCommand() {
        super("READ_DESIGN_VOLTAGE", 0x19);
    }

    @Override
    public Float parse() {
        // Both flags are false, so the value is read neither as a temperature nor scaled as a
        // capacity.
        return readUnsignedFloat(false, false);
    }

    /**
     * An answer of the wrong length stores 0.
     */
    @Override
    public void save(List<Object> savedData) {
        Float voltage = parse();
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            batteryModel.setDesignVoltage(voltage != null ? voltage : 0f);
        }
    }
}
