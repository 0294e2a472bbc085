/*
 * Reads the design capacity with code 0x18, scaled by the current scale factor. On save, it
 * spreads the value to the app-wide diagnostic data, the diagnostic calculator and the battery
 * model entity.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DiagnosticDataCalculatorLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.List;

/**
 * Reads the capacity the battery was designed for.
 */
public class ReadDesignCapacityBleCommand extends AddonBleCommand<Float, List<Object>> {

    public ReadDesignCapacityBleCommand() {
        super("READ_DESIGN_CAPACITY", 0x18);
    }

    @Override
    public Float parse() {
        return readUnsignedFloat(false, true);
    }

    /**
     * An answer of the wrong length stores no capacity (0 in the battery model).
     */
    @Override
    public void save(List<Object> savedData) {
        Float capacity = parse();
        DiagnosticDataEntity diagnosticData = ApplicationSingleton.getApplication().getDiagnosticDataEntity();
        diagnosticData.setDesignCapacity(capacity);
        // The from-add-on flag follows whether the answer parsed. A wrong-length answer leaves a
        // null capacity that is marked as not coming from the add-on.
        diagnosticData.setDesignCapacityFromAddon(capacity != null);
        // The calculator, like the battery model below, gets 0 instead of null, while the
        // diagnostic data above keeps the null.
        DiagnosticDataCalculatorLogic.get().setDesignCapacity(capacity != null ? capacity : 0f);
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            batteryModel.setDesignCapacity(capacity != null ? capacity : 0f);
        }
    }
}
