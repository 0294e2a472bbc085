/*
 * Sends command code 0x54 and stores the battery's highest recorded pack voltage in the live data
 * entity found among the saved objects; nothing is written when no such entity is present.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import java.util.List;

/**
 * Reads the battery's highest pack voltage on record.
 */
public class ReadMaxPackVoltageBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadMaxPackVoltageBleCommand() {
        super("READ_MAX_PACK_VOLTAGE", 0x54);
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
            liveData.setMaxPackVoltage(parse());
        }
    }
}
