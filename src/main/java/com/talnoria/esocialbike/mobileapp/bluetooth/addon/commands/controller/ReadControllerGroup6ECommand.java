/*
 * Decodes the 14-byte wheel settings answer. The wheel circumference goes into ControllerData and
 * the assistance start speed into the live-data entity. Only bytes 0-1 and 8-9 are read, and a
 * wrong-length answer sets both targets to null.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the controller wheel settings (group 6E, 14 bytes): wheel circumference at 0-1,
 * little-endian signed, and the speed from which assistance starts at 8-9 in tenths of km/h.
 */
public class ReadControllerGroup6ECommand extends ControllerBleCommand<CommandManager.ControllerGroup6E, List<Object>> {

    public ReadControllerGroup6ECommand() {
        super("READ_CONTROLLER_GROUP_6E", 0x6E);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_LIMIT_3_UUID();
    }

    /**
     * @return the settings, or null when the answer is not 14 bytes long
     */
    @Override
    public CommandManager.ControllerGroup6E parse() {
        if (!hasLength(14)) {
            return null;
        }
        CommandManager.ControllerGroup6E group = new CommandManager.ControllerGroup6E();
        // wrap with offset 0 and length 2 limits the buffer to bytes 0-1. The order must be set
        // before getShort because a ByteBuffer starts big-endian. For example, 0x3C 0x08 reads as
        // 0x083C, which is 2108, and 0xFF 0xFF reads as -1 because the short is signed.
        group.setWheelCircumference((float) ByteBuffer.wrap(getResponse(), 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());
        // copyOfRange's end is exclusive, so (8, 10) is bytes 8-9.
        group.setStartSpeedAssistance(DataConversionHelper.fromByteArrayToKilometersHour(Arrays.copyOfRange(getResponse(), 8, 10)));
        return group;
    }

    @Override
    public void save(List<Object> savedData) {
        CommandManager.ControllerGroup6E group = parse();
        ControllerData controllerData = find(savedData, ControllerData.class);
        if (controllerData != null) {
            // A null group clears the circumference rather than keeping an older one.
            controllerData.setWheelCircumference(group != null ? group.wheelCircumference : null);
        }
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setStartSpeedAssistance(group != null ? group.startSpeedAssistance : null);
        }
    }
}
