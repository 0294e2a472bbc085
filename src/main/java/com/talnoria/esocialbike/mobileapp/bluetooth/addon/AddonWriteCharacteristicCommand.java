package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

/**
 * Add-on command that writes a value to its characteristic. The bike sends no answer, so the
 * command is complete once the write succeeds.
 */
public abstract class AddonWriteCharacteristicCommand<T, S> extends AddonBleCharacteristicCommand<T, S> {

    /**
     * Sets the value to write from a number.
     */
    public abstract void setValue(long numData);

    /**
     * Sets the value to write from raw bytes.
     */
    public abstract void setValue(byte[] byteData);

    @Override
    public boolean shouldNotNotify() {
        return true;
    }
}
