package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;

import java.util.List;

/**
 * Reads the battery's safety status flags: a 16-bit little-endian word, one flag per bit.
 */
public class ReadSafetyStatusBleCommand extends AddonBleCommand<int[], List<Object>> {

    public ReadSafetyStatusBleCommand() {
        super("READ_SAFETY_STATUS", 0x51);
    }

    /**
     * @return 16 values of 0 or 1, lowest bit first, or null when the answer is not 2 bytes long
     */
    @Override
    public int[] parse() {
        return hasLength(2) ? helper.fromLSBByteArrayToIntArray(getResponse()) : null;
    }

    @Override
    public void save(List<Object> savedData) {
        GraphDataEntity graphData = find(savedData, GraphDataEntity.class);
        if (graphData != null) {
            graphData.setSafetyStatus(parse());
        }
    }
}
