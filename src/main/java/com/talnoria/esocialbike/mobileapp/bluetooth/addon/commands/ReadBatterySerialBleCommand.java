package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the battery's 4-byte serial. The bytes are kept raw: they are either a number or an index
 * into the barcode map.
 */
public class ReadBatterySerialBleCommand extends AddonBleCommand<String, List<Object>> {

    public ReadBatterySerialBleCommand() {
        super("READ_BATTERY_SERIAL", 0x1C);
    }

    /**
     * @return the four bytes in Arrays.toString form, for example "[1, 0, 0, 0]", or null when the
     * answer is not 4 bytes long
     */
    @Override
    public String parse() {
        return hasLength(4) ? Arrays.toString(getResponse()) : null;
    }

    @Override
    public void save(List<Object> savedData) {
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            batteryModel.setRawBatterySerial(hasLength(4) ? getResponse().clone() : null);
            batteryModel.setBatterySerialHandled(hasLength(4));
        }
    }
}
