/*
 * Sends a one-byte assist-level value to the controller's set-assist-level characteristic without
 * waiting for a reply, so parse and save have nothing to handle.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;

import java.util.List;

public class WriteControllerAssistLevelBleCommand extends ControllerBleCommand<Integer, List<Object>> {

    private byte[] data;

    public WriteControllerAssistLevelBleCommand() {
        setName("WRITE_CONTROLLER_ASSIST_LEVEL");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getSetControllerActualAssistLevelUuid128();
    }

    @Override
    public byte[] getData() {
        return data;
    }

    public void setData(int assistLevel) {
        // The cast keeps the low eight bits, so 3 becomes 0x03 while 300 becomes 44.
        data = new byte[]{(byte)assistLevel};
    }

    @Override
    public Integer parse() {
        return null;
    }

    @Override
    public void save(List<Object> objectsList) {

    }
}
