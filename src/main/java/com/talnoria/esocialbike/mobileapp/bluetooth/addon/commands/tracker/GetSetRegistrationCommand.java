package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;

import java.util.List;

/**
 * Reads the tracker's registration flag: 1 once the bike is registered to its owner. The flag is
 * set by writing a single 1 to the same characteristic.
 */
public class GetSetRegistrationCommand extends TrackerBleCommand<int[], List<Object>> {

    public GetSetRegistrationCommand() {
        setName("GET_SET_REGISTRATION");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(TrackerBleService service) {
        return service.getUuidTrackerGetSetRegistration();
    }

    /**
     * @return the answer bytes as unsigned values; the first one is the registration flag
     */
    @Override
    public int[] parse() {
        int[] values = new int[getResponse().length];
        for (int i = 0; i < values.length; i++) {
            values[i] = helper.fromSignedToUnsigned(getResponse()[i]);
        }
        return values;
    }

    @Override
    public void save(List<Object> savedData) {
        // The screens keep the flag themselves.
    }
}
