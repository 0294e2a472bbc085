/*
 * Reads the controller's lifetime highest current under command code 0x7E from its own
 * characteristic and decodes it as a four-byte integer. It is stored as the maximum controller
 * current in the controller live data entity, when one is among the saved objects.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.List;

/**
 * Reads the highest controller current of the bike's life in milliampere, a 4-byte little-endian signed number.
 */
public class ControllerLifetimeMaxCurrentBleCommand extends ControllerBleCommand<Integer, List<Object>> {

    public ControllerLifetimeMaxCurrentBleCommand() {
        super("READ_CONTROLLER_LIFETIME_MAX_CURRENT", 0x7E);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getLIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID();
    }

    @Override
    public Integer parse() {
        return readInt();
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            // Whatever parse returns, null included, goes to the setter without scaling.
            controllerLiveData.setMaxControllerCurrent(parse());
        }
    }
}
