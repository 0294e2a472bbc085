/*
 * Reads the controller's lifetime highest temperature under command code 0x7C from its own
 * characteristic and decodes it with the same float reader as the actual controller temperature.
 * The value is stored in the controller live data entity if one is present.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.List;

/**
 * Reads the highest controller temperature of the bike's life, in degrees Celsius.
 */
public class ControllerLifetimeMaxTemperatureBleCommand extends ControllerBleCommand<Float, List<Object>> {

    public ControllerLifetimeMaxTemperatureBleCommand() {
        super("READ_CONTROLLER_LIFETIME_MAX_TEMPERATURE", 0x7C);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getLIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID();
    }

    @Override
    public Float parse() {
        return readUnsignedFloat(true, false);
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            // Nothing is written, and parse is not even called, when the saved list holds no
            // controller live data entity.
            controllerLiveData.setMaxControllerTemperature(parse());
        }
    }
}
