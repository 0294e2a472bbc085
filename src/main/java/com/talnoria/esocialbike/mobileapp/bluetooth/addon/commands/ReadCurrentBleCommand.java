/*
 * Reads the pack current with code 0x0A as a 2-byte signed value. Stores it in both the graph and
 * live data entities, reports each parsed reading to the autonomy manager, and publishes the value
 * to observers under the key "current".
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;

import java.util.List;

/**
 * Reads the battery pack current: negative while discharging, positive while charging.
 */
public class ReadCurrentBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadCurrentBleCommand() {
        super("READ_CURRENT", 0x0A);
    }

    @Override
    public Float parse() {
        return readSignedFloat();
    }

    @Override
    public void save(List<Object> savedData) {
        // The answer is parsed once so that both entities get the same value. A wrong-length
        // answer gives null, which is still written to both.
        Float current = parse();
        GraphDataEntity graphData = find(savedData, GraphDataEntity.class);
        if (graphData != null) {
            graphData.setCurrent(current);
        }
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            liveData.setPackCurrent(current);
        }
        // Only a parsed reading is reported to the autonomy manager; a null current is not.
        if (current != null) {
            AutonomyManager.getInstance().reportNewCurrentReceived();
        }
    }

    @Override
    public String getObserverKey() {
        return "current";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
