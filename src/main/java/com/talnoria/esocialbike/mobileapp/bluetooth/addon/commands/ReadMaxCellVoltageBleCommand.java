/*
 * Sends command code 0x55 and turns the battery's answer into the highest cell voltage on record.
 * It then copies that value into the live data entity found among the saved objects.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import java.util.List;

/**
 * Reads the battery's highest cell voltage on record.
 */
public class ReadMaxCellVoltageBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadMaxCellVoltageBleCommand() {
        super("READ_MAX_CELL_VOLTAGE", 0x55);
    }

    @Override
    public Float parse() {
        return readUnsignedFloat(false, false);
    }

    @Override
    public void save(List<Object> savedData) {
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            // A null from parse is passed to the setter unchanged.
            liveData.setMaxCellVoltage(parse());
        }
    }
}
