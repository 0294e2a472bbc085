package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the motor thrust table: 20 bytes holding the number of assist levels, then two values
 * per level, padded with 255.
 */
public class ReadControllerThrustFactorCommand extends ControllerBleCommand<List<Integer>, List<Object>> {

    public ReadControllerThrustFactorCommand() {
        setName("READ_THRUST_FACTOR");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return ControllerBleService.getReadThrustFactorUuid();
    }

    /**
     * @return the unsigned bytes without the 255 padding, or null when the answer is not 20 bytes long
     */
    @Override
    public List<Integer> parse() {
        if (!hasLength(20)) {
            return null;
        }
        List<Integer> factors = new ArrayList<>();
        for (byte value : getResponse()) {
            int unsigned = helper.fromSignedToUnsigned(value);
            if (unsigned != 255) {
                factors.add(unsigned);
            }
        }
        return factors;
    }

    /**
     * An answer of the wrong length keeps the table read before.
     */
    @Override
    public void save(List<Object> savedData) {
        List<Integer> factors = parse();
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null && factors != null) {
            controllerLiveData.setThrustFactor(factors);
        }
    }
}
