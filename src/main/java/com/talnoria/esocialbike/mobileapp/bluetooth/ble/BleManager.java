/*
 * Manages one Bluetooth LE GATT connection: initialize obtains the adapter, connect starts an
 * asynchronous connection guarded by a timeout, and the enable, read and write methods queue work
 * on a BleGattExecutor and then run it against the open gatt. The executor is also the GATT
 * callback and hands events back here through BleExecutorListener. Those callbacks update the
 * state, start service discovery after connecting, and decode characteristic values for the
 * BleServiceListener. The gatt field is shared by all of these paths and cleared when a connection
 * closes, so every operation needs initialize and a successful connect first.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@TargetApi(18)
public class BleManager implements BleExecutorListener {

    private static final String TAG = "BleManager";

    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;

    /**
     * Created with this instance as its listener, so GATT callbacks reach the overridden methods
     * below.
     */
    private final BleGattExecutor executor = BleUtils.createExecutor(this);

    /**
     * Holds one of the three constants above. Only connect, the timeout and the state-change
     * callback change it.
     */
    private int state = STATE_DISCONNECTED;
    private String connectedDeviceAddress;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BleServiceListener serviceListener;

    /**
     * Milliseconds. The timer ticks every half of this, 7500 ms, but the tick does nothing, so
     * only the finish at 15000 ms matters.
     */
    private long connectTimeout = 15000;
    // Gives up on a connection attempt that is still pending when the timeout elapses
    private CountDownTimer connectTimer = new CountDownTimer(connectTimeout, connectTimeout / 2) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // A connection that already succeeded or dropped is left alone; only an attempt that
            // is still connecting is closed and reported as failed.
            if (state == STATE_CONNECTING) {
                state = STATE_DISCONNECTED;
                closeGatt(BleManager.this);
                if (serviceListener != null) {
                    serviceListener.onConnectionFailed();
                }
            }
            connectPending = false;
        }
    };

    private boolean connectPending;

    /**
     * Reuses an adapter from an earlier call. Returns false only when none can be obtained, and
     * connect then refuses to run.
     */
    public boolean initialize(Context context) {
        if(bluetoothAdapter==null) {
            bluetoothAdapter = BleUtils.getBluetoothAdapter(context);
        }
        if (bluetoothAdapter == null) {
            TalnoriaLogger.logError(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    public void setServiceListener(BleServiceListener listener) {
        serviceListener = listener;
    }

    /**
     * Returns true as soon as the connection is scheduled, not when it is made. The outcome
     * arrives later through onConnected, onDisconnected or the timeout's onConnectionFailed.
     */
    public boolean connect(Context context, final String address) {
        if (bluetoothAdapter == null || address == null) {
            TalnoriaLogger.logWarning(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            TalnoriaLogger.logWarning(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            refreshDeviceCache(bluetoothGatt);
        }

        // connectGatt is called from a main-thread handler, while the address, state and timer are
        // set right away on the calling thread.
        new Handler(Looper.getMainLooper()).post(() -> connectDevice(device, context));
        connectedDeviceAddress = address;
        state = STATE_CONNECTING;
        // Starting the timer here means a connect that never reports back is torn down after
        // connectTimeout.
        connectTimer.start();
        return true;
    }

    public void connectDevice(BluetoothDevice device, Context context) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // API levels up to KitKat use the plain overload with autoConnect on. Newer levels connect
        // directly over the LE transport.
        if (currentApiVersion <= Build.VERSION_CODES.KITKAT) {
            bluetoothGatt = device.connectGatt(context, true, executor);
        }
        else if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP && currentApiVersion < Build.VERSION_CODES.M) {
            // The transport overload is hidden on these API levels, so it is called via reflection
            Method connect = null;
            try {
                connect = device.getClass().getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            try {
                bluetoothGatt = (BluetoothGatt)connect.invoke(device,context,false, executor,BluetoothDevice.TRANSPORT_LE);
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        else {
            bluetoothGatt =  device.connectGatt(context, false, executor, BluetoothDevice.TRANSPORT_LE);
        }
    }

    /**
     * Only asks the device to disconnect. The gatt is closed and cleared later, when the
     * disconnected state arrives in onConnectionStateChange.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TalnoriaLogger.logWarning(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
        refreshDeviceCache(bluetoothGatt);
    }

    /**
     * Disconnects and closes in one step, then clears the field so later operations see no
     * connection. The timeout uses it when it gives up.
     */
    static void closeGatt(BleManager bleManager) {

        if (bleManager.bluetoothGatt != null) {
            bleManager.bluetoothGatt.disconnect();
            bleManager.bluetoothGatt.close();
            bleManager.bluetoothGatt = null;
        }
    }

    // Clears the cached GATT services through the hidden refresh method
    private boolean refreshDeviceCache(BluetoothGatt bluetoothGatt){
        try {
            Method localMethod = bluetoothGatt.getClass().getMethod("refresh");
            if(localMethod != null) {
                // Returns the hidden method's boolean result. Any reflection failure is logged and
                // reported as false.
                return ((Boolean) localMethod.invoke(bluetoothGatt)).booleanValue();
            }
        }
        catch(Exception localException) {
            TalnoriaLogger.logError(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Closes without disconnecting first. Errors from close are swallowed, and the field is
     * cleared either way.
     */
    public void close() {
        if (bluetoothGatt == null) {
            return;
        }
        if(bluetoothGatt == null) {
            return;
        }
        try {
            bluetoothGatt.close();
        }
        catch(Exception e) {
        }
        finally {
            bluetoothGatt = null;
        }
    }

    /**
     * Each of these methods ignores a null service and logs and returns when there is no adapter
     * or open gatt. Otherwise it queues one request and immediately runs the executor's queue on
     * the current gatt.
     */
    public void enableService(BleDiscoverableService<?> service, boolean enable) {
        if(service == null) {
            return;
        }
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TalnoriaLogger.logWarning(TAG, "BluetoothAdapter not initialized");
            return;
        }

        executor.enable(service, enable);
        executor.execute(bluetoothGatt);
    }

    public void enableService(BleDiscoverableService<?> service, boolean enable, String dataName) {
        if(service == null) {
            return;
        }
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TalnoriaLogger.logWarning(TAG, "BluetoothAdapter not initialized");
            return;
        }

        executor.enable(service, enable, dataName);
        executor.execute(bluetoothGatt);
    }

    /**
     * Queues one request covering all the listed data names, then runs the queue once.
     */
    public void enableServiceMultiple(BleDiscoverableService service, boolean enable, String[] dataNames) {
        if(service == null) {
            return;
        }
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TalnoriaLogger.logWarning(TAG, "BluetoothAdapter not initialized");
            return;
        }

        executor.enableMultiple(service, enable, dataNames);
        executor.execute(bluetoothGatt);
    }

    public void readCharacteristicData(BleDiscoverableService<?> service, String dataName) {
        if(service == null) {
            return;
        }
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TalnoriaLogger.logWarning(TAG, "BluetoothAdapter not initialized");
            return;
        }

        executor.read(service, dataName);
        executor.execute(bluetoothGatt);
    }

    public void writeServiceData(BleDiscoverableService<?> service, String dataName, byte[] data) {
        if(service == null) {
            return;
        }
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TalnoriaLogger.logWarning(TAG, "BluetoothAdapter not initialized");
            return;
        }

        executor.write(service, dataName, data);
        executor.execute(bluetoothGatt);
    }

    public String getConnectedDeviceAddress() {
        return connectedDeviceAddress;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns null rather than an empty list when no gatt is open.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A repeated connected report is ignored, so discovery is not started twice and the
            // listener hears about the connection only once.
            if (state == STATE_CONNECTED) return;
            state = STATE_CONNECTED;
            TalnoriaLogger.logInfo(TAG, "Connected to GATT server.");
            // Discovery starts 600 ms later on the main thread, while the listener is told of the
            // connection immediately, before any services are known.
            new Handler(Looper.getMainLooper()).postDelayed(() -> TalnoriaLogger.logInfo(TAG, "Attempting to start service discovery:" + gatt.discoverServices()), 600);
            if (serviceListener != null) {
                serviceListener.onConnected(gatt.getDevice().getName());
            }
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            state = STATE_DISCONNECTED;
            TalnoriaLogger.logInfo(TAG,"Disconnected from GATT server.");
            // The gatt that reports the drop is always closed. The field is cleared only if it
            // still holds that same gatt, so a late callback from an older gatt does not drop a
            // newer connection.
            if (gatt != null) {
                gatt.close();
                if (gatt == bluetoothGatt) {
                    bluetoothGatt = null;
                }
            }
            if (serviceListener != null && gatt != null) {
                serviceListener.onDisconnected(gatt.getDevice().getAddress(), status);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Failed reads are dropped without notifying the listener.
        if (status != BluetoothGatt.GATT_SUCCESS) return;

        BleDiscoverableService<?> parser = BleServiceFactory.getService(characteristic.getService().getUuid().toString());
        // A service parser that returns true has consumed the read; otherwise the value is handled
        // like a notification.
        if (parser != null && parser.onCharacteristicRead(characteristic)) return;

        handleCharacteristic(characteristic);

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Status 0 is GATT_SUCCESS. Status 6 is reported as an unsupported request, and any other
        // value as a generic error with the characteristic UUID.
        if (status == 6) {
            if (serviceListener != null) {
                serviceListener.onRequestNotSupported(false);
            }
        }
        else if (status == 0) {
            if (serviceListener != null) {
                serviceListener.onRequestWriteSuccess(characteristic.getUuid().toString());
            }
        }
        else {
            if (serviceListener != null) {
                serviceListener.onRequestWriteGenericError(status, characteristic.getUuid().toString());
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        handleCharacteristic(characteristic);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (serviceListener != null) {
                serviceListener.onServiceDiscovered();
            }
        }
        else {
            TalnoriaLogger.logWarning(TAG, "onServicesDiscovered received: " + status);
        }

    }

    /**
     * Looks the service up by its UUID. A known service decodes the value itself and supplies both
     * the text and the data passed on.
     */
    private void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        String uuidString = characteristic.getService().getUuid().toString();
        String characteristicUuidString = characteristic.getUuid().toString();

        BleDiscoverableService<?> service = BleServiceFactory.getService(uuidString);

        byte[] data;
        String dataString = null;

        if (service != null) {
            service.onCharacteristicChanged(characteristic);
            dataString = service.getDataString();
            data = (byte[])service.getData();
        }
        else {
            data = characteristic.getValue();
            // For an unknown service the raw bytes are shown as text followed by a hex dump, so
            // {0x41, 0x42} gives "AB\n41 42 ". A null or empty value leaves the text null but
            // still reaches the listener.
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                dataString = new String(data) + "\n" + stringBuilder.toString();
            }
        }

        if (serviceListener != null) {
            serviceListener.onDataAvailable(uuidString, characteristicUuidString, dataString, data);
        }
    }

}
