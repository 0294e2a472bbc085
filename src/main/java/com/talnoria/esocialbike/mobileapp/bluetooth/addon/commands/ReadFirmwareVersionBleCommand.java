package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the bike firmware version. Byte 1 of the answer is the main version and byte 2 the sub
 * version.
 */
public class ReadFirmwareVersionBleCommand extends AddonBleCommand<String, List<Object>> {

    public ReadFirmwareVersionBleCommand() {
        setName("READ_FIRMWARE_VERSION");
        setData(new byte[]{(byte) 0xF8, 0x00, 0x00});
        setWaitResponse(false);
    }

    /**
     * @return "main.sub", for example "2.5" for 00 02 05 00, or null unless the answer is 2, 4 or 8
     * bytes long
     */
    @Override
    public String parse() {
        byte[] response = getResponse();
        if (!hasLength(2) && !hasLength(4) && !hasLength(8)) {
            return null;
        }
        // A 2-byte answer has no sub version byte; copyOfRange reads it as 0.
        return response[1] + "." + Arrays.copyOfRange(response, 2, 3)[0];
    }

    @Override
    public void save(List<Object> savedData) {
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            batteryModel.setFirmwareVersion(parse());
        }
    }

    @Override
    public String getObserverKey() {
        return "firmwareVersion";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
