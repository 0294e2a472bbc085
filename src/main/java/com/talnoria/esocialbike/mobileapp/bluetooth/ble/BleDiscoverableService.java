package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A GATT service of the bike that the app knows: its UUIDs, the names of its characteristics and
 * how to turn a characteristic value into data.
 *
 * @param <T> type of the data parsed from a characteristic
 */
@TargetApi(18)
public abstract class BleDiscoverableService<T> {

    /** Data parsed from the last characteristic received. */
    private T data;

    /**
     * @return a name identifying the service
     */
    public abstract String getName();

    /**
     * @return the UUID of the GATT service, lowercase
     */
    public abstract String getServiceUUID();

    /**
     * @return the UUID of the characteristic whose notifications carry the service's data, or null
     */
    public abstract String getDataUUID();

    /**
     * @return a readable name of the characteristic, or "Unknown"
     */
    public abstract String getCharacteristicName(String characteristicUUID);

    /**
     * @return the last data as text
     */
    public abstract String getDataString();

    /**
     * Turns the value of a characteristic into data.
     */
    protected abstract T parse(BluetoothGattCharacteristic characteristic);

    public T getData() {
        return data;
    }

    /**
     * Called with a characteristic whose value changed or was read; keeps its parsed data.
     */
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        data = parse(characteristic);
    }

    /**
     * Called with a characteristic just read.
     *
     * @return true when the service consumed the value, false to hand it on as data
     */
    public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        return false;
    }
}
