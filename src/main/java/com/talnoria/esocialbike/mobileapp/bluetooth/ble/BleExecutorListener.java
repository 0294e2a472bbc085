/*
 * Lists the GATT events, with the same signatures as Android's BluetoothGattCallback. Implementers
 * handle connection, discovery, read, write and notification in one place.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives the GATT events that {@link BleGattExecutor} passes on.
 */
public interface BleExecutorListener {

    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * Carries no status, like Android's notification callback; the new value is read from the
     * characteristic.
     */
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
