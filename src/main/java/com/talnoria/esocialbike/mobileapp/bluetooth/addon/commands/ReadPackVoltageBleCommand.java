/*
 * Sends command code 0x09 and parses the pack voltage once, then writes it to up to three places:
 * the application-wide diagnostic data, and the graph and live data entities when they are among
 * the saved objects. The command also names an observer key and opts in to observer notification.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.List;

/**
 * Reads the battery pack voltage.
 */
public class ReadPackVoltageBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadPackVoltageBleCommand() {
        super("READ_PACK_VOLTAGE", 0x09);
    }

    @Override
    public Float parse() {
        return readUnsignedFloat(false, false);
    }

    @Override
    public void save(List<Object> savedData) {
        Float voltage = parse();
        // The diagnostic entity comes from the application singleton, not the saved list, so it is
        // updated on every save, null included.
        ApplicationSingleton.getApplication().getDiagnosticDataEntity().setVoltage(voltage);
        GraphDataEntity graphData = find(savedData, GraphDataEntity.class);
        if (graphData != null) {
            graphData.setVoltage(voltage);
        }
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            liveData.setPackVoltage(voltage);
        }
    }

    @Override
    public String getObserverKey() {
        return "voltage";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
