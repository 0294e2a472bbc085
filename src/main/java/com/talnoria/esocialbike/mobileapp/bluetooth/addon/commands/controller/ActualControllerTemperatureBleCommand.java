/*
 * Reads the controller temperature through the characteristic the controller service names for it,
 * using command code 0x61. The parsed float is stored in the controller live data entity when one
 * is among the saved objects.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.List;

/**
 * Reads the controller temperature in degrees Celsius.
 */
public class ActualControllerTemperatureBleCommand extends ControllerBleCommand<Float, List<Object>> {

    public ActualControllerTemperatureBleCommand() {
        super("READ_ACTUAL_CONTROLLER_TEMPERATURE", 0x61);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_ACTUAL_TEMPERATURE_UUID();
    }

    @Override
    public Float parse() {
        // This is the same call with the same flags as the battery temperature and both lifetime
        // maximum temperature commands, so all of them are decoded the same way.
        return readUnsignedFloat(true, false);
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setControllerActualTemperature(parse());
        }
    }
}
