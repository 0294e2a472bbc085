package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;

import java.util.List;

/**
 * Toggles the battery's event logging: it is stopped before the log is downloaded and started
 * again afterwards. The battery answers 0xAA 0xAA 0xAA 0xAA when logging started and "UUUU" when
 * it stopped.
 */
public class StartStopLogForDownloadBleCommand extends AddonBleCommand<Boolean, List<Object>> {

    private final boolean startLog;

    /**
     * @param startLog true to start logging, false to stop it
     */
    public StartStopLogForDownloadBleCommand(boolean startLog) {
        super("START_STOP_LOG_FOR_DOWNLOAD", 0xF2);
        this.startLog = startLog;
    }

    public boolean isStartLog() {
        return startLog;
    }

    public boolean isLogStartedSuccessfully() {
        return helper.areBleLogStartedOrStopped(true, getResponse());
    }

    public boolean isLogStoppedSuccessfully() {
        return helper.areBleLogStartedOrStopped(false, getResponse());
    }

    /**
     * @return true when the battery reports the state this command asked for
     */
    @Override
    public Boolean parse() {
        return startLog ? isLogStartedSuccessfully() : isLogStoppedSuccessfully();
    }

    @Override
    public void save(List<Object> savedData) {
        // Nothing to store.
    }
}
