package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Scans for Bluetooth LE devices for a limited time. Found devices go to the scan callback; when
 * the time runs out the scan stops and the stop callback is told. A scan stopped by
 * {@link #stop()} does not call the stop callback.
 */
public class BleDevicesScanner {

    /** Length of a scan, in ms. */
    private static final long SCAN_PERIOD = 10000;

    private final BluetoothAdapter adapter;
    private final BluetoothAdapter.LeScanCallback scanCallback;
    private final LeScanStopCallback stopCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stop();
            if (stopCallback != null) {
                stopCallback.onLeScanStopped();
            }
        }
    };

    public BleDevicesScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback scanCallback, LeScanStopCallback stopCallback) {
        this.adapter = adapter;
        this.scanCallback = scanCallback;
        this.stopCallback = stopCallback;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    /**
     * Starts a scan; it ends by itself after {@link #SCAN_PERIOD} ms.
     */
    public synchronized void start() {
        if (scanning) {
            return;
        }
        scanning = true;
        // A scan the adapter refuses (Bluetooth off) finds nothing and still ends on time.
        adapter.startLeScan(scanCallback);
        handler.postDelayed(timeout, SCAN_PERIOD);
    }

    /**
     * Stops the scan before its time is up.
     */
    public synchronized void stop() {
        handler.removeCallbacks(timeout);
        if (scanning) {
            scanning = false;
            adapter.stopLeScan(scanCallback);
        }
    }
}
