/*
 * Reads the cell chemistry with code 0x22 and stores the text in the battery model entity of the
 * given list.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;

import java.util.List;

/**
 * Reads the battery's cell chemistry, for example "LION".
 */
public class ReadDeviceChemistryBleCommand extends AddonBleCommand<String, List<Object>> {

    public ReadDeviceChemistryBleCommand() {
        // Unlike the manufacturer and model reads, waiting stays off here, so the answer is taken
        // from a single packet.
        super("READ_CHEMISTRY", 0x22);
    }

    /**
     * @return the text, keeping letters, digits and underscores only
     */
    @Override
    public String parse() {
        return helper.bleFromByteArrayToString(getResponse());
    }

    @Override
    public void save(List<Object> savedData) {
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            // Parsing happens only when the entity is present.
            batteryModel.setDeviceChemistry(parse());
        }
    }
}
