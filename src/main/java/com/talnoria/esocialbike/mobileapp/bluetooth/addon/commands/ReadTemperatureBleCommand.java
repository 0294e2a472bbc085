/*
 * Sends command code 0x08, parses the battery temperature and stores it, limited to 0 to 60
 * degrees, as the maximum temperature of the live data entity.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import java.util.List;

/**
 * Reads the battery temperature in degrees Celsius. It is stored as the board temperature,
 * limited to 0..60.
 */
public class ReadTemperatureBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadTemperatureBleCommand() {
        super("READ_TEMPERATURE", 0x08);
    }

    @Override
    public Float parse() {
        return readUnsignedFloat(true, false);
    }

    @Override
    public void save(List<Object> savedData) {
        Float temperature = parse();
        if (temperature != null) {
            // Clamps into 0..60: a reading of -5 becomes 0, 72.3 becomes 60 and 25 stays; a null
            // skips the clamp and is stored as null.
            temperature = Math.min(Math.max(temperature, 0f), 60f);
        }
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            liveData.setMaxTemperature(temperature);
        }
    }
}
