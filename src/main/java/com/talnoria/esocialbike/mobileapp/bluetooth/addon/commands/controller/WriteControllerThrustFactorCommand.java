package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;

import java.util.List;

/**
 * Writes the motor thrust factors, one per assist level. The request is the number of factors
 * followed by one byte per factor; the controller answers with a notification of the new table
 * on the thrust factor read characteristic.
 */
public class WriteControllerThrustFactorCommand extends ControllerBleCommand<Integer, List<Object>> {

    public WriteControllerThrustFactorCommand() {
        setName("WRITE_CONTROLLER_THRUST_FACTOR");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return ControllerBleService.WRITE_THRUST_FACTOR_UUID;
    }

    /**
     * @param factors the factors, each kept to its low byte
     */
    public void setData(int[] factors) {
        byte[] data = new byte[factors.length + 1];
        data[0] = (byte) factors.length;
        for (int i = 0; i < factors.length; i++) {
            data[i + 1] = (byte) factors[i];
        }
        setData(data);
    }

    @Override
    public Integer parse() {
        return null;
    }

    @Override
    public void save(List<Object> savedData) {
        // The new table is read back by ReadControllerThrustFactorCommand.
    }
}
