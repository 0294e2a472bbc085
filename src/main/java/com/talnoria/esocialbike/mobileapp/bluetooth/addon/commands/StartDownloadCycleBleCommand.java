package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;

import java.util.List;

/**
 * Downloads the battery's event log. The answer starts with the total length as a 24-bit
 * little-endian number, header included, and spans many packets.
 */
public class StartDownloadCycleBleCommand extends AddonBleCommand<Integer, List<BleCommandChain.ByteArrayWrapper>> {

    public StartDownloadCycleBleCommand() {
        super("START_DOWNLOAD_CYCLE", 0xE0);
        setWaitResponse(true);
    }

    /**
     * @return the announced total length, or null before 3 bytes have arrived
     */
    @Override
    public Integer parse() {
        return getResponse().length >= 3 ? helper.readEventLogLenght(getResponse()) : null;
    }

    /**
     * Adds the downloaded bytes, header included, as one chunk.
     */
    @Override
    public void save(List<BleCommandChain.ByteArrayWrapper> logChunks) {
        logChunks.add(new BleCommandChain.ByteArrayWrapper(getResponse()));
    }
}
