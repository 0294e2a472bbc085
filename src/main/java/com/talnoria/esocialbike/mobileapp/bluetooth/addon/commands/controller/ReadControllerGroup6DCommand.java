/*
 * Decodes the 12-byte static current limits answer into a ControllerGroup6D. Both limits are
 * copied, as floats, into the ControllerData found in the saved list, and a wrong-length answer
 * clears them to null.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the controller static current limits (group 6D, 12 bytes): upper limit at 0-3 and lower
 * limit at 4-7, little-endian signed.
 */
public class ReadControllerGroup6DCommand extends ControllerBleCommand<CommandManager.ControllerGroup6D, List<Object>> {

    public ReadControllerGroup6DCommand() {
        super("READ_CONTROLLER_GROUP_6D", 0x6D);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_LIMIT_2_UUID();
    }

    /**
     * @return the limits, or null when the answer is not 12 bytes long
     */
    @Override
    public CommandManager.ControllerGroup6D parse() {
        if (!hasLength(12)) {
            return null;
        }
        CommandManager.ControllerGroup6D group = new CommandManager.ControllerGroup6D();
        // getResponse is called once per field. The 4-byte slices are bytes 0-3 and 4-7, and bytes
        // 8-11 are not read.
        group.setUpperLimitStaticCurrent(DataConversionHelper.fromByteArrayToInteger(Arrays.copyOf(getResponse(), 4)));
        group.setLowerLimitStaticCurrent(DataConversionHelper.fromByteArrayToInteger(Arrays.copyOfRange(getResponse(), 4, 8)));
        return group;
    }

    @Override
    public void save(List<Object> savedData) {
        // parse is called once, so both limits come from the same answer.
        CommandManager.ControllerGroup6D group = parse();
        ControllerData controllerData = find(savedData, ControllerData.class);
        if (controllerData != null) {
            // The ternary mixes float and null, so the float is boxed to Float. An int converts to
            // float exactly only up to 2^24 in magnitude; above that it rounds, so 16777217
            // becomes 16777216.
            controllerData.setUpperLimitStaticCurrent(group != null ? (float) group.upperLimitStaticCurrent : null);
            controllerData.setLowerLimitStaticCurrent(group != null ? (float) group.lowerLimitStaticCurrent : null);
        }
    }
}
