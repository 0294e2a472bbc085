package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;

import java.util.List;

/**
 * Sets the tracker status by writing one code byte to its status characteristic: antitheft off
 * (0) or on (1), crash detection off (2) or on (3), crash reset (4). The tracker confirms with a
 * security notification.
 */
public class GetStatusBleCommand extends TrackerBleCommand<String, List<Object>> {

    private static final byte[] SET_STATUS_OFF = {0x00};
    private static final byte[] SET_STATUS_ON = {0x01};
    private static final byte[] SET_CRASH_OFF = {0x02};
    private static final byte[] SET_CRASH_ON = {0x03};
    private static final byte[] SET_RESET_CRASH_ON = {0x04};

    /** The status being set, for example "ANTITHEFT_ON" or "CRASH_OFF". */
    private String status;

    public GetStatusBleCommand() {
        setName("GET_STATUS");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(TrackerBleService service) {
        return service.getUuidGetSetStatus();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public byte[] getSetStatusOn() {
        return SET_STATUS_ON.clone();
    }

    public byte[] getSetStatusOff() {
        return SET_STATUS_OFF.clone();
    }

    public byte[] getSetCrashOn() {
        return SET_CRASH_ON.clone();
    }

    public byte[] getSetCrashOff() {
        return SET_CRASH_OFF.clone();
    }

    public byte[] getSetResetCrashOn() {
        return SET_RESET_CRASH_ON.clone();
    }

    /**
     * @return "ANTITHEFT_ON" or "ANTITHEFT_OFF" from the first byte of a status read, or null
     * before an answer
     */
    @Override
    public String parse() {
        return getResponse().length > 0 ? (getResponse()[0] == 1 ? "ANTITHEFT_ON" : "ANTITHEFT_OFF") : null;
    }

    @Override
    public void save(List<Object> savedData) {
        // The status is tracked by the connection logic.
    }
}
