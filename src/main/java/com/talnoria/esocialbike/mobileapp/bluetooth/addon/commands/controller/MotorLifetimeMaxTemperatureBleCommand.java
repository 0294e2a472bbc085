/*
 * Reads the motor's lifetime highest temperature under command code 0x7D from its own
 * characteristic. The decoded float is stored as the maximum motor temperature in the controller
 * live data entity, if the saved list holds one.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.List;

/**
 * Reads the highest motor temperature of the bike's life, in degrees Celsius.
 */
public class MotorLifetimeMaxTemperatureBleCommand extends ControllerBleCommand<Float, List<Object>> {

    public MotorLifetimeMaxTemperatureBleCommand() {
        super("READ_MOTOR_LIFETIME_MAX_TEMPERATURE", 0x7D);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getLIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID();
    }

    @Override
    public Float parse() {
        // Uses the same reader flags as both controller temperature commands, so the three
        // readings are decoded alike.
        return readUnsignedFloat(true, false);
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setMaxMotorTemperature(parse());
        }
    }
}
