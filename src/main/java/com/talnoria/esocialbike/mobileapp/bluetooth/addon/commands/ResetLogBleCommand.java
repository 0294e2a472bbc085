package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;

import java.util.List;

/**
 * Asks the battery to reset its event log dump; it answers with a "Dump reset OK" text.
 */
public class ResetLogBleCommand extends AddonBleCommand<Boolean, List<Object>> {

    public ResetLogBleCommand() {
        super("RESET_LOG", 0xF4);
    }

    /**
     * @return true when the battery confirmed the reset
     */
    @Override
    public Boolean parse() {
        return helper.isLogResetted(getResponse());
    }

    @Override
    public void save(List<Object> savedData) {
        // Nothing to store.
    }
}
