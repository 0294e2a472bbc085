package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.util.List;

/**
 * A request sent to the bike over Bluetooth LE and the answer it gets back.
 * <p>
 * The sender (a command chain or a screen) writes {@link #getData()} or reads the characteristic
 * the command names, hands every packet of the answer to {@link #addResponse(byte[])}, then calls
 * {@link #parse()} to turn the collected bytes into a value and {@link #save(Object)} to store it.
 *
 * @param <T> type of the parsed value
 * @param <S> type of the object the value is saved into
 */
public abstract class BleCommand<T, S> {

    /** Shared converter for the bike's byte formats. */
    protected final DataConversionHelper helper = new DataConversionHelper();

    private String name;
    private byte[] data;
    private byte[] response = new byte[0];
    private boolean waitResponse;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the request bytes; for commands written to the battery the first byte is the command code
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @return true when the answer arrives in more than one packet and the sender must collect them
     */
    public boolean isWaitResponse() {
        return waitResponse;
    }

    public void setWaitResponse(boolean waitResponse) {
        this.waitResponse = waitResponse;
    }

    /**
     * @return all packets received so far, joined in arrival order
     */
    public byte[] getResponse() {
        return response;
    }

    /**
     * Appends one packet of the bike's answer.
     *
     * @param packet the received bytes; null adds nothing
     */
    public void addResponse(byte[] packet) {
        response = ArrayUtils.addAll(response, packet);
    }

    /**
     * Turns the collected answer into a value. It can be called more than once.
     *
     * @return the parsed value, or null when the answer has not the expected form
     */
    public abstract T parse();

    /**
     * Stores the parsed value into the given object.
     *
     * @param savedData the object (usually the list of live entities) that receives the value
     */
    public abstract void save(S savedData);

    /**
     * @return the value published to the observers and read back by the command chain
     */
    public Object getSavedData() {
        return parse();
    }

    /**
     * @return the key under which {@link #getSavedData()} is published, when {@link #shouldNotifyObservers()}
     */
    public String getObserverKey() {
        return null;
    }

    public boolean shouldNotifyObservers() {
        return false;
    }

    /**
     * @return true when the bike sends no answer, so the command is complete once it is written
     */
    public boolean shouldNotNotify() {
        return false;
    }

    /**
     * @return true when the answer is exactly {@code length} bytes long
     */
    protected boolean hasLength(int length) {
        return FormatUtils.checkCorrectLength(response, length);
    }

    /**
     * Reads a 2-byte little-endian unsigned answer, scaled as the battery does.
     *
     * @param temperature true for a temperature in tenths of kelvin, returned in degrees Celsius
     * @param energy      true for a capacity, scaled by the current scale factor
     * @return the value, or null when the answer is not 2 bytes long
     */
    protected Float readUnsignedFloat(boolean temperature, boolean energy) {
        return hasLength(2) ? DataConversionHelper.fromLSBByteArrayToUnsignedFloat(response, temperature, energy) : null;
    }

    /**
     * Reads a 2-byte little-endian signed answer (a current), scaled by the current scale factor.
     *
     * @return the value, or null when the answer is not 2 bytes long
     */
    protected Float readSignedFloat() {
        return hasLength(2) ? helper.fromLSBByteArrayToFloat(response) : null;
    }

    /**
     * Reads a 4-byte little-endian signed integer.
     *
     * @return the value, or null when the answer is not 4 bytes long
     */
    protected Integer readInt() {
        return hasLength(4) ? DataConversionHelper.fromByteArrayToInteger(response) : null;
    }

    /**
     * @return the first object of the given type in the list, or null
     */
    protected static <E> E find(List<?> savedData, Class<E> type) {
        for (Object entity : savedData) {
            if (type.isInstance(entity)) {
                return type.cast(entity);
            }
        }
        return null;
    }
}
