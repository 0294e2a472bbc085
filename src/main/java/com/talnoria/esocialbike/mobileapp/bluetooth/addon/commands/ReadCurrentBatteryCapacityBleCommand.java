/*
 * Reads the remaining capacity with code 0x0F as a 2-byte unsigned value, scaled by the current
 * scale factor. Stores it in the live data entity of the given list.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import java.util.List;

/**
 * Reads the battery's remaining capacity.
 */
public class ReadCurrentBatteryCapacityBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadCurrentBatteryCapacityBleCommand() {
        super("READ_CURRENT_BATTERY_CAPACITY", 0x0F);
    }

    @Override
    public Float parse() {
        return readUnsignedFloat(false, true);
    }

    @Override
    public void save(List<Object> savedData) {
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            // An answer that is not 2 bytes long stores null here.
            liveData.setRemainingCapacity(parse());
        }
    }
}
