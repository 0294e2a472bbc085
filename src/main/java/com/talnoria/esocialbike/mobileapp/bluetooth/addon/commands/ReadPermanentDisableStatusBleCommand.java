package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;

import java.util.List;

/**
 * Reads the battery's permanent failure flags: a 16-bit little-endian word, one flag per bit.
 */
public class ReadPermanentDisableStatusBleCommand extends AddonBleCommand<int[], List<Object>> {

    public ReadPermanentDisableStatusBleCommand() {
        super("READ_PERMANENT_DISABLE_STATUS", 0x52);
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
            graphData.setPermanentDisableStatus(parse());
        }
    }
}
