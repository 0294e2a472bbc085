package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;

import java.util.List;

/**
 * Reads the tracker's security state, the same value it notifies on changes: byte 0 is 1 with
 * antitheft on, byte 1 is 1 while the bike is in alarm (or after a crash), bytes 2-3 and 5-6 the
 * sequence number, byte 7 the alarm code.
 */
public class SecurityNotifyBleCommand extends TrackerBleCommand<Boolean, List<Object>> {

    public SecurityNotifyBleCommand() {
        setName("SECURITY_NOTIFY");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(TrackerBleService service) {
        return service.getUuidSecurityNotifyBikeInAlarm();
    }

    /**
     * @return true when antitheft is on, or null before an answer
     */
    @Override
    public Boolean parse() {
        return getResponse().length > 0 ? getResponse()[0] == 1 : null;
    }

    @Override
    public void save(List<Object> savedData) {
        // The connection logic reads the full state itself.
    }
}
