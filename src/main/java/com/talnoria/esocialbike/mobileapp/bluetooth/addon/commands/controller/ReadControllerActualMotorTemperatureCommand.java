/*
 * Reads the motor's current temperature from the controller and writes it into the live-data
 * entity found in the list of saved objects. When the list holds no such entity, nothing is
 * stored.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.List;

/**
 * Reads the motor temperature in degrees Celsius.
 */
public class ReadControllerActualMotorTemperatureCommand extends ControllerBleCommand<Float, List<Object>> {

    public ReadControllerActualMotorTemperatureCommand() {
        super("READ_CONTROLLER_ACTUAL_MOTOR_TEMPERATURE", 0x74);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getMOTOR_ACTUAL_TEMPERATURE_UUID();
    }

    @Override
    public Float parse() {
        // The two flags go to the base class's unsigned float reader as they stand. parse keeps no
        // state of its own, so save can call it again and get the same value.
        return readUnsignedFloat(true, false);
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setActualMotorTemperature(parse());
        }
    }
}
