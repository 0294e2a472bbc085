/*
 * Decodes the 9-byte controller limits answer into a ControllerGroup6C and spreads it over two
 * saved objects. The speed and boost limits go to the live-data entity, and the temperature
 * protection and power limits go to ControllerData. save runs parse once, and that one result, or
 * null, feeds both targets.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the controller limits (group 6C, 9 bytes): speed limit at 0-1 and boost speed limit at
 * 2-3 in tenths of km/h, temperature protection limit at 5-6 in tenths of kelvin, power limit at
 * 7-8 in tenths of watt.
 */
public class ReadControllerGroup6CCommand extends ControllerBleCommand<CommandManager.ControllerGroup6C, List<Object>> {

    public ReadControllerGroup6CCommand() {
        super("READ_CONTROLLER_GROUP_6C", 0x6C);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_LIMIT_1_UUID();
    }

    /**
     * @return the limits, or null when the answer is not 9 bytes long
     */
    @Override
    public CommandManager.ControllerGroup6C parse() {
        // Any length other than 9 leaves every field unparsed. save then writes null into all four
        // targets, which clears values read earlier.
        if (!hasLength(9)) {
            return null;
        }
        byte[] response = getResponse();
        CommandManager.ControllerGroup6C group = new CommandManager.ControllerGroup6C();
        // Arrays.copyOf with length 2 takes bytes 0-1. copyOfRange ends are exclusive, so (2, 4)
        // is bytes 2-3, (5, 7) bytes 5-6 and (7, 9) bytes 7-8; byte 4 is never read.
        group.setBikeSpeedLimit(DataConversionHelper.fromByteArrayToKilometersHour(Arrays.copyOf(response, 2)));
        group.setBikeBoostSpeedLimit(DataConversionHelper.fromByteArrayToKilometersHour(Arrays.copyOfRange(response, 2, 4)));
        // The flags go to the helper as they are, as in the motor temperature read.
        group.setTemperatureProtectionLimit(DataConversionHelper.fromLSBByteArrayToUnsignedFloat(Arrays.copyOfRange(response, 5, 7), true, false));
        group.setPowerLimit(DataConversionHelper.fromByteArrayToPowerAsWatt(Arrays.copyOfRange(response, 7, 9)));
        return group;
    }

    @Override
    public void save(List<Object> savedData) {
        CommandManager.ControllerGroup6C group = parse();
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            // The null checks on group turn a wrong-length answer into null fields instead of a
            // NullPointerException.
            controllerLiveData.setBikeSpeedLimit(group != null ? group.bikeSpeedLimit : null);
            controllerLiveData.setBikeBoostSpeedLimit(group != null ? group.bikeBoostSpeedLimit : null);
        }
        ControllerData controllerData = find(savedData, ControllerData.class);
        if (controllerData != null) {
            controllerData.setTemperatureProtectionLimit(group != null ? group.temperatureProtectionLimit : null);
            controllerData.setPowerLimit(group != null ? group.powerLimit : null);
        }
    }
}
