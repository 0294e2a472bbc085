/*
 * Builds an add-on write command that carries a time in whole seconds since the epoch, taken from
 * the given date or from the current clock, and writes it to the characteristic the service names
 * for setting UTC time. The seconds become the command's data bytes, which getValue reads back as
 * an unsigned little-endian integer.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonWriteCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.List;

/**
 * Write Characteristic sub-type of AddonBleCommand
 * that writes the current UTC time, in seconds, to the device
 */
public class SetUtcTimeCommand extends AddonWriteCharacteristicCommand<Integer, List<Object>> {


    public SetUtcTimeCommand(Date current) {
        this.setName("BT_TEST_COMMAND");
        this.setWaitResponse(false);
        if(current == null) current = new Date();
        // Date.getTime is in milliseconds, so integer division keeps whole seconds: 12345 ms
        // becomes 12.
        long currentTime = current.getTime() / 1000;
        this.setValue(currentTime);
    }

    @Override
    public String getCharacteristicUUID(AddonBleService service) {
        return service.getUuidSetUtcTimeCharacteristic();
    }

    /**
     * The mask keeps the value unsigned: bytes FF FF FF FF read as -1 and become 4294967295.
     */
    public long getValue() {
        // read the stored value as an unsigned 32-bit integer
        return ByteBuffer.wrap(this.getData()).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
    }

    @Override
    public void setValue(long numData) {
        this.setData(FormatUtils.convertLongToByteArray(numData));
    }

    @Override
    public void setValue(byte[] byteData) {
    }

    @Override
    public Integer parse() {
        // The response is read signed and needs at least four bytes, or getInt throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(this.getResponse()).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Override
    public void save(List<Object> savedData) {

    }
}
