package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import java.util.List;

/**
 * Reads the battery's highest discharge current on record, a negative value.
 */
public class ReadMaxDischargeCurrentBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadMaxDischargeCurrentBleCommand() {
        super("READ_MAX_DISCHARGE_CURRENT", 0x57);
    }

    @Override
    public Float parse() {
        return readSignedFloat();
    }

    /**
     * Also stores the same current with its sign reversed as the highest current registered.
     */
    @Override
    public void save(List<Object> savedData) {
        Float current = parse();
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            liveData.setMaxDischargeCurrent(current);
            liveData.setMaxCurrentRegistered(current != null ? -current : null);
        }
    }
}
