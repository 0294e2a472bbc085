/*
 * Reads the motor input current as a four-byte integer from the characteristic the controller
 * service gives for it, under command code 0x71. The integer is stored in the controller live data
 * entity if one is among the saved objects.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.List;

/**
 * Reads the motor input current in milliampere, a 4-byte little-endian signed number.
 */
public class ControllerActualMotorInputCurrentBleCommand extends ControllerBleCommand<Integer, List<Object>> {

    public ControllerActualMotorInputCurrentBleCommand() {
        super("READ_CONTROLLER_ACTUAL_MOTOR_INPUT_CURRENT", 0x71);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getMOTOR_ACTUAL_INPUT_CURRENT_UUID();
    }

    @Override
    public Integer parse() {
        // readInt returns an Integer, so the value stays a whole number of milliampere; no scaling
        // is applied here.
        return readInt();
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setMotorActualInputCurrent(parse());
        }
    }
}
