/*
 * Reads the full charge capacity with code 0x10 as a 2-byte unsigned value, scaled by the current
 * scale factor. Stores it in the live data entity of the given list.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import java.util.List;

/**
 * Reads the battery's full charge capacity.
 */
public class ReadFullChargeCapacityBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadFullChargeCapacityBleCommand() {
        super("READ_FULL_CHARGE_CAPACITY", 0x10);
    }

    @Override
    public Float parse() {
        return readUnsignedFloat(false, true);
    }

    @Override
    public void save(List<Object> savedData) {
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            // An answer that is not 2 bytes long stores null.
            liveData.setFullChargeCapacity(parse());
        }
    }
}
