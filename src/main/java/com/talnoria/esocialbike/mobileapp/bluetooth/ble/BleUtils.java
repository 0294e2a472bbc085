package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Helpers to reach the Bluetooth LE stack.
 */
public final class BleUtils {

    private BleUtils() {
    }

    /**
     * @return the device's Bluetooth adapter, or null when it has none
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    /**
     * @return a new GATT executor that passes the GATT events to the listener
     */
    public static BleGattExecutor createExecutor(BleExecutorListener listener) {
        return new BleGattExecutor(listener);
    }
}
