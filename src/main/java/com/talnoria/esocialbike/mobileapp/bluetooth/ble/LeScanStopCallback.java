package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

/**
 * Told when a {@link BleDevicesScanner} scan ends because its time ran out.
 */
public interface LeScanStopCallback {

    void onLeScanStopped();
}
