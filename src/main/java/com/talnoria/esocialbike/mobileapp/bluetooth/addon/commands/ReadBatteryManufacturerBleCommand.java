/*
 * Asks the battery for its manufacturer name with code 0x20 and collects the answer packets. On
 * save, it copies the parsed text into the app-wide diagnostic data, marked as coming from the
 * add-on, and into the battery model entity when the given list holds one.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.List;

/**
 * Reads the battery's manufacturer name. The padded text comes in two packets.
 */
public class ReadBatteryManufacturerBleCommand extends AddonBleCommand<String, List<Object>> {

    public ReadBatteryManufacturerBleCommand() {
        super("READ_BATTERY_MANUFACTURER", 0x20);
        // The base constructor turns waiting off, so it is turned back on here. The sender then
        // collects both packets before parse runs; otherwise the name would hold only the first
        // packet.
        setWaitResponse(true);
    }

    /**
     * @return the text, keeping letters, digits and underscores only
     */
    @Override
    public String parse() {
        return helper.bleFromByteArrayToString(getResponse());
    }

    @Override
    public void save(List<Object> savedData) {
        String value = parse();
        ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryManufacturer(value);
        // This flag is set on every save, even when the parsed text is empty.
        ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryManufacturerFromAddon(true);
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            batteryModel.setBatteryManufacturer(value);
        }
    }
}
