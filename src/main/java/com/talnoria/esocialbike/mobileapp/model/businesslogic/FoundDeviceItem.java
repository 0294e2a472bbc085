package com.talnoria.esocialbike.mobileapp.model.businesslogic;

/**
 * A bike found by the Bluetooth scan: its signal strength, Bluetooth name and address, and the
 * serial of its battery once known.
 */
public class FoundDeviceItem {

    public final int rssi;
    public final String deviceName;
    public final String address;
    public String batterySerial;

    public FoundDeviceItem(int rssi, String deviceName, String address) {
        this.rssi = rssi;
        this.deviceName = deviceName;
        this.address = address;
    }
}
