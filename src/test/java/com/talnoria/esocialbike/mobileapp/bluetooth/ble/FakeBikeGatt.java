package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

/**
 * The bike's end of the Bluetooth LE link, on Robolectric's GATT. BleService connects to it
 * through BleManager as the app does; each read, write or descriptor write it receives is recorded
 * and answered only when the test calls {@link #complete()}, as a real GATT answers later.
 */
public class FakeBikeGatt extends BluetoothGattCallback {

    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Operations received, in order: "write 1234abcd 0A0B", "read 1234abcd", "notify 1234abcd 0100". */
    public final List<String> operations = new ArrayList<>();
    private final Deque<Runnable> unanswered = new ArrayDeque<>();
    private final BluetoothGatt gatt;
    private final BluetoothGattCallback executor;

    /**
     * Connects the service's manager to the bike and discovers the given services.
     */
    public FakeBikeGatt(BleService bleService, BluetoothGattService... services) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        bleService.getBleManager().initialize(app);
        bleService.getBleManager().connect(app, ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        executor = shadow.getGattCallback();
        shadow.setGattCallback(this);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        shadow.notifyConnection(ADDRESS);
        // BleManager discovers the services 600 ms after the connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * @return a GATT service whose characteristics can be read, written and notified
     */
    public static BluetoothGattService service(String uuid, String... characteristicUuids) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String characteristicUuid : characteristicUuids) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(characteristicUuid),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // Robolectric answers a read only when the characteristic holds a value.
            characteristic.setValue(new byte[0]);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /**
     * Answers the oldest operation still waiting.
     */
    public void complete() {
        unanswered.remove().run();
    }

    /**
     * Sends a notification of the characteristic holding the given bytes.
     */
    public void send(String serviceUuid, String characteristicUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(characteristicUuid));
        characteristic.setValue(value);
        executor.onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * Drops the link, as the bike does when it goes out of range.
     */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    private void record(String kind, UUID uuid, byte[] value) {
        StringBuilder operation = new StringBuilder(kind).append(' ').append(uuid.toString(), 0, 8);
        if (value != null) {
            operation.append(' ');
            for (byte b : value) {
                operation.append(String.format("%02X", b));
            }
        }
        operations.add(operation.toString());
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        executor.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        executor.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        record("write", characteristic.getUuid(), characteristic.getValue());
        unanswered.add(() -> executor.onCharacteristicWrite(gatt, characteristic, status));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        record("read", characteristic.getUuid(), null);
        unanswered.add(() -> executor.onCharacteristicRead(gatt, characteristic, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        record("notify", descriptor.getCharacteristic().getUuid(), descriptor.getValue());
        unanswered.add(() -> executor.onDescriptorWrite(gatt, descriptor, status));
    }
}
