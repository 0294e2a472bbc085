package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Runs GATT operations one at a time. Android accepts a single pending read, write or descriptor
 * write per connection, so operations are queued first in, first out: {@link #execute} starts the
 * next one only when none is pending, and its GATT callback starts the one after. Every GATT event
 * is passed on to the listener.
 */
@TargetApi(18)
public class BleGattExecutor extends BluetoothGattCallback {

    private static final String TAG = "BleGattExecutor";

    /** Client characteristic configuration descriptor, which switches notifications on and off. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * One queued GATT operation.
     */
    private interface GattAction {
        /**
         * Starts the operation.
         *
         * @return true when a GATT callback will follow, false when there is nothing to wait for
         */
        boolean execute(BluetoothGatt gatt);
    }

    private final BleExecutorListener listener;
    private final Queue<GattAction> queue = new LinkedList<>();
    /** The operation waiting for its GATT callback, or null. */
    private GattAction pending;

    public BleGattExecutor(BleExecutorListener listener) {
        this.listener = listener;
    }

    /**
     * Queues the switching of the notifications of the service's data characteristic.
     */
    public void enable(BleDiscoverableService<?> service, boolean enable) {
        enable(service, enable, service.getDataUUID());
    }

    /**
     * Queues the switching of the notifications of one characteristic of the service.
     */
    public synchronized void enable(final BleDiscoverableService<?> service, final boolean enable, final String characteristicUuid) {
        queue.add(new GattAction() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, service, characteristicUuid);
                if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    return false;
                }
                if (!enable) {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                return gatt.writeDescriptor(descriptor);
            }
        });
    }

    /**
     * Queues the switching of the notifications of several characteristics of the service.
     */
    public void enableMultiple(BleDiscoverableService<?> service, boolean enable, String[] characteristicUuids) {
        for (String characteristicUuid : characteristicUuids) {
            enable(service, enable, characteristicUuid);
        }
    }

    /**
     * Queues the reading of a characteristic; its value comes back through onCharacteristicRead.
     */
    public synchronized void read(final BleDiscoverableService<?> service, final String characteristicUuid) {
        queue.add(new GattAction() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, service, characteristicUuid);
                return characteristic != null && gatt.readCharacteristic(characteristic);
            }
        });
    }

    /**
     * Queues the writing of bytes to a characteristic; the outcome comes back through
     * onCharacteristicWrite.
     */
    public synchronized void write(final BleDiscoverableService<?> service, final String characteristicUuid, final byte[] data) {
        queue.add(new GattAction() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, service, characteristicUuid);
                if (characteristic == null) {
                    return false;
                }
                characteristic.setValue(data);
                return gatt.writeCharacteristic(characteristic);
            }
        });
    }

    /**
     * Starts the queued operations on the connection, unless one is still waiting for its callback.
     * An operation that cannot start is dropped and the next one tried.
     */
    public synchronized void execute(BluetoothGatt gatt) {
        while (pending == null && !queue.isEmpty()) {
            GattAction action = queue.poll();
            pending = action;
            if (!action.execute(gatt) && pending == action) {
                TalnoriaLogger.logWarning(TAG, "GATT operation could not start");
                pending = null;
            }
        }
    }

    /**
     * Ends the pending operation and starts the next one.
     */
    private synchronized void completed(BluetoothGatt gatt) {
        pending = null;
        execute(gatt);
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, BleDiscoverableService<?> service, String characteristicUuid) {
        if (characteristicUuid == null) {
            return null;
        }
        BluetoothGattService gattService = gatt.getService(UUID.fromString(service.getServiceUUID()));
        return gattService != null ? gattService.getCharacteristic(UUID.fromString(characteristicUuid)) : null;
    }

    /**
     * A closed connection drops the operations still queued.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            synchronized (this) {
                queue.clear();
                pending = null;
            }
        }
        listener.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        listener.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        listener.onCharacteristicRead(gatt, characteristic, status);
        completed(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        listener.onCharacteristicWrite(gatt, characteristic, status);
        completed(gatt);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        completed(gatt);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        listener.onCharacteristicChanged(gatt, characteristic);
    }
}
