/*
 * Asks the battery for its model name with code 0x21. On save, it writes the parsed text to the
 * diagnostic data, flagged as coming from the add-on, and to the battery model entity when the
 * list holds one.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.List;

/**
 * Reads the battery's model name. The padded text comes in two packets.
 */
public class ReadBatteryModelBleCommand extends AddonBleCommand<String, List<Object>> {

    public ReadBatteryModelBleCommand() {
        super("READ_BATTERY_MODEL", 0x21);
        // This turns waiting back on after the base constructor switched it off, so that both
        // packets of the name are joined before parsing.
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
        ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModel(value);
        ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModelFromAddon(true);
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            batteryModel.setBatteryModel(value);
        }
    }
}
