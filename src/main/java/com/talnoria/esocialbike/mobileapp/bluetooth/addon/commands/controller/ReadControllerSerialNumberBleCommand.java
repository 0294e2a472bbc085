/*
 * Reads the controller's serial number as 4 bytes and stores it as text in the ControllerData
 * found in the saved list. Any other length stores null.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;

import java.util.List;

/**
 * Reads the controller serial number, 4 characters.
 */
public class ReadControllerSerialNumberBleCommand extends ControllerBleCommand<String, List<Object>> {

    public ReadControllerSerialNumberBleCommand() {
        super("READ_CONTROLLER_SERIAL_NUMBER", 0x68);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_SERIAL_NUMBER_UUID();
    }

    /**
     * @return the serial as text, or null when the answer is not 4 bytes long
     */
    @Override
    public String parse() {
        // new String(byte[]) decodes with the platform's default charset. Each ASCII byte becomes
        // one character, so a 4-byte ASCII serial gives a 4-character string.
        return hasLength(4) ? new String(getResponse()) : null;
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerData controllerData = find(savedData, ControllerData.class);
        if (controllerData != null) {
            controllerData.setControllerSerialNumber(parse());
        }
    }
}
