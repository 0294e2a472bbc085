/*
 * Sends command code 0x56, reads the answer as a signed float and stores it as the highest charge
 * current in the live data entity, when one is among the saved objects.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import java.util.List;

/**
 * Reads the battery's highest charge current on record.
 */
public class ReadMaxChargeCurrentBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadMaxChargeCurrentBleCommand() {
        super("READ_MAX_CHARGE_CURRENT", 0x56);
    }

    @Override
    public Float parse() {
        // A signed reading, where the voltage commands use readUnsignedFloat.
        return readSignedFloat();
    }

    @Override
    public void save(List<Object> savedData) {
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            liveData.setMaxChargeCurrent(parse());
        }
    }
}
