package stubs.bike;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the bike stand-in ({@link Bike}) within the phone's reach, as a bike near the phone is: through Robolectric's
 * Bluetooth shadows. A Bluetooth LE "plus" bike advertises to every LE scan the app runs and serves its GATT
 * table ({@link Gatt}) to the app's GATT client, answering each read and write from its state, its answers coming
 * later on the main looper as a device's do. Whoever starts the app (a test) puts the bike there; the app finds it
 * and connects by itself.
 */
public final class BikeOnTheDevice {

    /** How often the bike advertises, in ms. */
    private static final long ADVERTISING_INTERVAL = 500;
    /** The longest packet of a notification. */
    private static final int PACKET = 20;

    private final Bike bike;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = Gatt.services();
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private boolean near = true;

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!near) {
                return;
            }
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, new byte[0]);
            }
            main.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    private BikeOnTheDevice(Bike bike, int type) {
        this.bike = bike;
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(bike.getAddress());
        shadowOf(device).setName(bike.getBluetoothName());
        shadowOf(device).setType(type);
    }

    /**
     * Puts a Bluetooth LE "plus" bike near the phone, a phone that speaks Bluetooth LE.
     *
     * @return the bike on the device
     */
    public static BikeOnTheDevice ble(Bike bike) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BikeOnTheDevice onTheDevice = new BikeOnTheDevice(bike, BluetoothDevice.DEVICE_TYPE_LE);
        for (BluetoothGattService service : onTheDevice.services) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                onTheDevice.characteristics.put(characteristic.getUuid().toString(), characteristic);
            }
        }
        shadowOf(onTheDevice.device).setGattConnectionInterceptor(onTheDevice::accept);
        onTheDevice.main.post(onTheDevice.advertising);
        return onTheDevice;
    }

    public Bike bike() {
        return bike;
    }

    /** The bike goes out of the phone's reach: it stops advertising and its links drop. */
    public void away() {
        near = false;
        for (Link link : links) {
            shadowOf(link.gatt).notifyDisconnection(bike.getAddress());
        }
        links.clear();
    }

    /** The bike's tracker raises (or ends) the alarm and tells the app through every link. */
    public void alarm(boolean on) {
        byte[] status = bike.alarm(on);
        for (Link link : links) {
            link.notifyApp(Gatt.SECURITY, status);
        }
    }

    /** Takes a GATT connection the app opens: the bike's table is there to discover, the link comes up. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        main.post(() -> {
            if (near) {
                links.add(link);
                shadow.notifyConnection(bike.getAddress());
            }
        });
    }

    /** The bike's end of one GATT link: each operation of the app's client reaches the bike, answered later. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            characteristic.setValue(bike.read(characteristic.getUuid().toString()));
            main.post(() -> app.onCharacteristicRead(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            byte[] value = characteristic.getValue().clone();
            main.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            if (Gatt.BATTERY_COMMAND.equals(uuid)) {
                byte[] answer = bike.answerBattery(value);
                if (answer != null) {
                    for (int from = 0; from < answer.length; from += PACKET) {
                        notifyApp(Gatt.DATA, Arrays.copyOfRange(answer, from, Math.min(answer.length, from + PACKET)));
                    }
                }
            } else {
                byte[] notification = bike.write(uuid, value);
                if (notification != null) {
                    notifyApp(Gatt.WRITE_THRUST_FACTORS.equals(uuid) ? Gatt.THRUST_FACTORS : Gatt.SECURITY, notification);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            main.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        private void notifyApp(String uuid, byte[] value) {
            BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
            main.post(() -> {
                characteristic.setValue(value);
                app.onCharacteristicChanged(gatt, characteristic);
            });
        }
    }
}
