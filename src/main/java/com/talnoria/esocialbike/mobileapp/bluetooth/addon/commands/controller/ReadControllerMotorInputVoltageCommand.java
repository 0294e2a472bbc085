/*
 * Reads the motor input voltage from its characteristic. The value is written into the live-data
 * entity, or null is written for a wrong-length answer.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Reads the motor input voltage, a 2-byte little-endian signed number.
 */
public class ReadControllerMotorInputVoltageCommand extends ControllerBleCommand<Integer, List<Object>> {

    public ReadControllerMotorInputVoltageCommand() {
        super("READ_CONTROLLER_MOTOR_INPUT_VOLTAGE", 0x70);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getMOTOR_ACTUAL_INPUT_VOLTAGE_UUID();
    }

    @Override
    public Integer parse() {
        // hasLength(2) keeps getShort within the buffer. A fresh ByteBuffer is big-endian, so the
        // order is set first. 0x30 0x00 gives 48, and 0xFF 0xFF gives -1 because the short is
        // signed before it widens to int.
        return hasLength(2) ? (int) ByteBuffer.wrap(getResponse()).order(ByteOrder.LITTLE_ENDIAN).getShort() : null;
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setActualMotorInputVoltage(parse());
        }
    }
}
