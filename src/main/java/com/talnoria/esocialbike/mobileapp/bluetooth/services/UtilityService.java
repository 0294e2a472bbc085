/*
 * Describes the utility GATT service to the BLE layer: its service UUID, the name of its one known
 * characteristic, and the decoding of read values, which are passed through unchanged. The board
 * status register uses the same characteristic UUID as in the add-on service, so it is told apart
 * only by the service UUID it is looked up under.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility.UtilityCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The utility GATT service that newer boards expose; it holds the board status register.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UtilityService extends BleDiscoverableService<byte[]> {

    public static final String SERVICE_TAG = "UTILITY_SERVICE";
    public static final String UNKNOWN = "Unknown";
    private static final String className = UtilityService.class.getName();

    /**
     * BleGattExecutor's findCharacteristic looks up this service UUID before any characteristic of
     * this service.
     */
    public static final String UUID_SERVICE_128 = "8803a670-aaba-4621-a327-9905b4e26357";
    /**
     * The board status register keeps the characteristic UUID it has in the add-on service.
     */
    public static final String UUID_BOARD_STATUS_REGISTER_128 = AddonBleService.UUID_READ_BOARD_STATUS_REGISTER_128;

    /**
     * Only the board status register has a name here; any other UUID gets UNKNOWN from
     * getCharacteristicName.
     */
    private static final HashMap<String, String> characteristicNames = new HashMap<String, String>();
    static {
        characteristicNames.put(UUID_BOARD_STATUS_REGISTER_128, "UUID_BOARD_STATUS_REGISTER");
    }

    public String getUuidBoardStatusRegister() {
        return UUID_BOARD_STATUS_REGISTER_128;
    }

    /**
     * True only when the connected GATT exposes, under this service, the command's characteristic.
     */
    public boolean commandIsImplemented(BleService bleService, UtilityCommand command) {
        return bleService.checkGattCharacteristic(getServiceUUID(), command.getCharacteristicUUID(this));
    }

    @Override
    public String getName() {
        return className;
    }

    @Override
    public String getCharacteristicName(String uuid) {
        return characteristicNames.containsKey(uuid) ? characteristicNames.get(uuid) : UNKNOWN;
    }

    @Override
    protected byte[] parse(BluetoothGattCharacteristic characteristic) {
        // The raw bytes are the parsed data, with no decoding.
        return characteristic.getValue();
    }

    @Override
    public String getServiceUUID() {
        return UUID_SERVICE_128;
    }

    @Override
    public String getDataUUID() {
        // There is no data characteristic. The two-argument enable of BleGattExecutor passes this
        // null on, findCharacteristic returns null for it, and the operation is dropped.
        // Notifications here therefore need an explicit characteristic UUID.
        return null;
    }

    @Override
    public String getDataString() {
        // Prints the bytes as a bracketed decimal list, for example bytes 1 and -2 give "[1, -2]";
        // a null array gives "null".
        return Arrays.toString(getData());
    }
}
