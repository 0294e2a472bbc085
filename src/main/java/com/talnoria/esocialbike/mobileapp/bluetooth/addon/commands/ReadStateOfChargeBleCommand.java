/*
 * Sends command code 0x0D and reads a one-byte relative state of charge. save writes it to the
 * live data entity when one is present, always writes it to the application's diagnostic data, and
 * hands only non-null values to the state-of-charge manager. The command opts in to observer
 * notification under the key relSoc.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;

import java.util.List;

/**
 * Reads the battery's relative state of charge, in percent.
 */
public class ReadStateOfChargeBleCommand extends AddonBleCommand<Integer, List<Object>> {

    public ReadStateOfChargeBleCommand() {
        super("READ_STATE_OF_CHARGE", 0x0D);
    }

    /**
     * @return the one-byte percentage, or null when the answer is not 1 byte long
     */
    @Override
    public Integer parse() {
        // The byte is widened as a signed Java byte, so 0x64 gives 100 and the carried range is
        // -128 to 127.
        return hasLength(1) ? (int) getResponse()[0] : null;
    }

    @Override
    public void save(List<Object> savedData) {
        Integer stateOfCharge = parse();
        LiveDataEntity liveData = find(savedData, LiveDataEntity.class);
        if (liveData != null) {
            liveData.setRelSOC(stateOfCharge);
        }
        ApplicationSingleton.getApplication().getDiagnosticDataEntity().setRealtiveSOC(stateOfCharge);
        if (stateOfCharge != null) {
            StateOfChargeManager.getInstance().reportStateOfChargeReceived(stateOfCharge);
        }
    }

    @Override
    public String getObserverKey() {
        return "relSoc";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
