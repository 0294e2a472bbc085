package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;

import java.util.List;

/**
 * Reads the battery's specification info, whose second byte is the scale factor code of its
 * current and voltage values.
 */
public class GetSpecificationInfoBleCommand extends AddonBleCommand<Integer, List<Object>> {

    public GetSpecificationInfoBleCommand() {
        super("GET_SPECIFICATION_INFO", 0x1A);
    }

    /**
     * @return the scale factor code, 0..255, or null when the answer is shorter than 2 bytes
     */
    @Override
    public Integer parse() {
        return getResponse().length >= 2 ? getResponse()[1] & 0xFF : null;
    }

    /**
     * Makes the scale factor apply to every later conversion.
     */
    @Override
    public void save(List<Object> savedData) {
        Integer scale = parse();
        if (scale != null) {
            DataConversionHelper.setScaleFactor(scale);
        }
    }
}
