/*
 * Reads the pedal speed under command code 0x63 from the characteristic the controller service
 * names for it. The two answer bytes are converted with the data conversion helper, and the result
 * is stored in the controller live data entity when one is present.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.List;

/**
 * Reads the pedal speed in rad/s, a 2-byte little-endian signed number in tenths.
 */
public class ReadActualPedalSpeedBleCommand extends ControllerBleCommand<Float, List<Object>> {

    public ReadActualPedalSpeedBleCommand() {
        super("READ_ACTUAL_PEDAL_SPEED", 0x63);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getControllerActualPedalSpeedUuid();
    }

    @Override
    public Float parse() {
        // Exactly 2 bytes are required, and any other length yields null, which save stores
        // unchanged. The conversion used is the angle one, not the km/h one used for bike speed.
        return hasLength(2) ? DataConversionHelper.fromByteArrayToAngleDegree(getResponse()) : null;
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setActualPedalSpeed(parse());
        }
    }
}
