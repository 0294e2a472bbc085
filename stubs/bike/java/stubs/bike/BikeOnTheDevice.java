package stubs.bike;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Puts the bike stand-in ({@link Bike}) within the phone's reach, as a bike near the phone is: through Robolectric's
 * Bluetooth shadows. A Bluetooth LE "plus" bike advertises to every LE scan the app runs and serves its GATT
 * table ({@link Gatt}) to the app's GATT client, answering each read and write from its state, its answers coming
 * later on the main looper as a device's do. A classic bike is paired with the phone and answers on the serial
 * port socket's streams. Whoever starts the app (a test) puts the bike there; the app finds it
 * and connects by itself.
 */
public final class BikeOnTheDevice {

    /** The serial port profile's service. */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** How often the bike advertises, in ms. */
    private static final long ADVERTISING_INTERVAL = 500;
    /** How long the bike takes to answer an operation, in ms (a connection interval). */
    private static final long ANSWER_DELAY = 15;
    /** The longest packet of a notification. */
    private static final int PACKET = 20;

    /** The serial port sockets of the classic bikes near the phone. */
    private static final Set<ShadowBluetoothSocket> SERIAL_PORTS = ConcurrentHashMap.newKeySet();

    private final Bike bike;
    private ShadowBluetoothSocket serialPort;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = Gatt.services();
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private boolean near = true;
    private volatile boolean serialConnected;

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!near) {
                return;
            }
            if (links.isEmpty() && !serialConnected) { // it takes one connection and does not advertise while connected
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, new byte[0]);
                }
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

    /**
     * Puts a classic Bluetooth bike, paired with the phone, near it: its serial port (RFCOMM) takes the app's
     * connection, and the bike answers each frame the app writes on it from its state, the authentication first.
     *
     * @param authenticationKey the key the bike takes to authenticate the phone
     * @return the bike on the device
     */
    public static BikeOnTheDevice classic(Bike bike, String authenticationKey) {
        BikeOnTheDevice onTheDevice = new BikeOnTheDevice(bike, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(onTheDevice.adapter).setBondedDevices(new HashSet<>(Collections.singleton(onTheDevice.device)));
        try {
            // the one serial port socket the phone's Bluetooth hands out
            BluetoothSocket socket = onTheDevice.device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            onTheDevice.serialPort = shadowOf(socket);
            SERIAL_PORTS.add(onTheDevice.serialPort);
            Thread serving = new Thread(() -> onTheDevice.serve(shadowOf(socket), authenticationKey), "bike serial port");
            serving.setDaemon(true);
            serving.start();
            onTheDevice.main.post(onTheDevice.advertising); // found by the app's scans, a paired classic device
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return onTheDevice;
    }

    /** Reads each frame the phone writes on the serial port and writes the bike's answer back. */
    private void serve(ShadowBluetoothSocket socket, String authenticationKey) {
        byte[] buffer = new byte[256];
        try {
            InputStream fromPhone = socket.getOutputStreamSink();
            OutputStream toPhone = socket.getInputStreamFeeder();
            boolean authenticated = false;
            int read;
            while (near && (read = fromPhone.read(buffer)) > 0) {
                byte[] frame = Arrays.copyOf(buffer, read);
                byte[] answer;
                if (!authenticated) {
                    authenticated = authenticationKey.equals(new String(frame, StandardCharsets.US_ASCII));
                    serialConnected = authenticated;
                    answer = Bike.ascii(authenticated ? "User Authenticated\n\r" : "Wrong key\n\r");
                } else {
                    answer = bike.answerSerial(frame);
                }
                if (answer != null) {
                    toPhone.write(answer);
                    toPhone.flush();
                }
            }
        } catch (IOException e) {
            // the phone closed the port
        }
        serialConnected = false;
    }

    public Bike bike() {
        return bike;
    }

    /**
     * @return whether a classic bike near the phone answers on the serial port socket, which then takes a
     *         connection ({@link ClassicLinkOnTheDevice})
     */
    static boolean answersOn(ShadowBluetoothSocket socket) {
        return SERIAL_PORTS.contains(socket);
    }

    /** The bike goes out of the phone's reach: it stops advertising and its links drop. */
    public void away() {
        near = false;
        if (serialPort != null) {
            SERIAL_PORTS.remove(serialPort);
        }
        for (Link link : new ArrayList<>(links)) {
            shadowOf(link.gatt).notifyDisconnection(bike.getAddress());
        }
    }

    /** The bike's tracker raises (or ends) the alarm and tells the app through every link. */
    public void alarm(boolean on) {
        notifyStatus(bike.alarm(on));
    }

    /** The antitheft is switched on or off on the bike itself; its tracker tells the app through every link. */
    public void antitheft(boolean on) {
        notifyStatus(bike.write(Gatt.STATUS, new byte[]{(byte) (on ? 1 : 0)}));
    }

    private void notifyStatus(byte[] status) {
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
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback()));
        main.post(() -> {
            if (near) {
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
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                links.add(this);
            } else {
                links.remove(this);
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            characteristic.setValue(bike.read(characteristic.getUuid().toString()));
            main.postDelayed(() -> app.onCharacteristicRead(gatt, characteristic, status), ANSWER_DELAY);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            byte[] value = characteristic.getValue().clone();
            main.postDelayed(() -> app.onCharacteristicWrite(gatt, characteristic, status), ANSWER_DELAY);
            if (Gatt.BATTERY_COMMAND.equals(uuid)) {
                byte[] answer = bike.answerBattery(value);
                if (answer != null) {
                    for (int from = 0; from < answer.length || from == 0; from += PACKET) { // an empty answer: one empty packet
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
            main.postDelayed(() -> app.onDescriptorWrite(gatt, descriptor, status), ANSWER_DELAY);
        }

        private void notifyApp(String uuid, byte[] value) {
            BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
            main.postDelayed(() -> {
                characteristic.setValue(value);
                app.onCharacteristicChanged(gatt, characteristic);
            }, ANSWER_DELAY);
        }
    }
}
