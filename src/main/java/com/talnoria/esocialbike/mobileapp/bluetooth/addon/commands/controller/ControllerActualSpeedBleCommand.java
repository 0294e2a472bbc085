/*
 * Reads the bike speed under command code 0x65 from the controller's speed characteristic and
 * converts the two answer bytes to km/h. save stores the speed in the controller live data entity
 * when present. For a parsed value only, it then feeds the speed in m/s to the ride time and
 * calories managers.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;

import java.util.List;

/**
 * Reads the bike speed in km/h, a 2-byte little-endian signed number in tenths.
 */
public class ControllerActualSpeedBleCommand extends ControllerBleCommand<Float, List<Object>> {

    public ControllerActualSpeedBleCommand() {
        super("READ_CONTROLLER_ACTUAL_SPEED", 0x65);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_ACTUAL_SPEED_UUID();
    }

    @Override
    public Float parse() {
        // Any answer other than exactly 2 bytes gives null instead of a speed.
        return hasLength(2) ? DataConversionHelper.fromByteArrayToKilometersHour(getResponse()) : null;
    }

    /**
     * Also reports the speed, in m/s, to the ride time and calories counters.
     */
    @Override
    public void save(List<Object> savedData) {
        Float speed = parse();
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setControllerActualSpeed(speed);
        }
        if (speed != null) {
            // Dividing by 3.6 turns km/h into m/s, so 36 km/h is reported as 10 m/s. A null speed
            // skips both managers but is still stored above.
            RideTimeManager.get().reportNewSpeed(false, speed / 3.6f);
            CaloriesManager.get().reportNewSpeed(speed / 3.6f);
        }
    }
}
