/*
 * Reads the torque sensor voltage under command code 0x7B from its own characteristic. The single
 * answer byte is turned into millivolt and stored in the controller live data entity when present.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.List;

/**
 * Reads the torque sensor voltage in millivolt, sent as one signed byte in tenths of a volt.
 */
public class ControllerTorqueSensorVoltageBleCommand extends ControllerBleCommand<Integer, List<Object>> {

    public ControllerTorqueSensorVoltageBleCommand() {
        super("READ_CONTROLLER_TORQUE_SENSOR_VOLTAGE", 0x7B);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID();
    }

    @Override
    public Integer parse() {
        // A Java byte is signed, so the product spans -12800 to 12700. For example, byte 0x21 (33)
        // gives 3300 mV and 0xF6 (-10) gives -1000. Any length other than 1 gives null.
        return hasLength(1) ? getResponse()[0] * 100 : null;
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setActualControllerTorqueSensorVoltage(parse());
        }
    }
}
