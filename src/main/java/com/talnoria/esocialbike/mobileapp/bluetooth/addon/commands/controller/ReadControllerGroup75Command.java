/*
 * Decodes the 11-byte motor parameters answer into a ControllerGroup75. The input and output
 * current limits, phase angle and magnet count are copied into the ControllerData found in the
 * saved list. A wrong-length answer makes parse return null, and save then clears all four fields.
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
 * Reads the motor parameters (group 75, 11 bytes): input current limit at 0-3 and output current
 * limit at 4-7, little-endian signed, phase angle at 8-9 in tenths of a degree, number of magnets
 * at 10.
 */
public class ReadControllerGroup75Command extends ControllerBleCommand<CommandManager.ControllerGroup75, List<Object>> {

    public ReadControllerGroup75Command() {
        super("READ_CONTROLLER_GROUP_75", 0x75);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getMOTOR_LIMIT_UUID();
    }

    /**
     * @return the parameters, or null when the answer is not 11 bytes long
     */
    @Override
    public CommandManager.ControllerGroup75 parse() {
        // hasLength(11) makes sure index 10 exists before response[10] is read.
        if (!hasLength(11)) {
            return null;
        }
        // The answer is fetched once and then sliced: copyOf(response, 4) is bytes 0-3,
        // copyOfRange (4, 8) is bytes 4-7 and (8, 10) is bytes 8-9.
        byte[] response = getResponse();
        CommandManager.ControllerGroup75 group = new CommandManager.ControllerGroup75();
        group.setMotorInputCurrentLimit(DataConversionHelper.fromByteArrayToInteger(Arrays.copyOf(response, 4)));
        group.setMotorOutputCurrentLimit(DataConversionHelper.fromByteArrayToInteger(Arrays.copyOfRange(response, 4, 8)));
        group.setMotorPhaseAngle(DataConversionHelper.fromByteArrayToAngleDegree(Arrays.copyOfRange(response, 8, 10)));
        // A Java byte is signed, so the cast sign-extends: 0x0E gives 14, while 0xF0 gives -16.
        group.setMotorMagnetsQuantity((int) response[10]);
        return group;
    }

    @Override
    public void save(List<Object> savedData) {
        CommandManager.ControllerGroup75 group = parse();
        ControllerData controllerData = find(savedData, ControllerData.class);
        if (controllerData != null) {
            // The int limits are cast to float, which is boxed to Float inside the ternary with
            // null.
            controllerData.setMotorInputCurrentLimit(group != null ? (float) group.motorInputCurrentLimit : null);
            controllerData.setMotorOutputCurrentLimit(group != null ? (float) group.motorOutputCurrentLimit : null);
            controllerData.setMotorPhaseAngle(group != null ? group.motorPhaseAngle : null);
            controllerData.setMotorMagnetsQuantity(group != null ? group.motorMagnetsQuantity : null);
        }
    }
}
