/*
 * Wraps a BLE add-on service whose characteristic values are kept as raw bytes. A flag picks one
 * of two UUID sets, a 16-bit set written in the Bluetooth base-UUID form or a 128-bit set, and
 * every UUID getter reads it on each call. A static table maps characteristic UUIDs to display
 * names.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import java.util.Arrays;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AddonBleService extends BleDiscoverableService<byte[]>
{
    public static final String SERVICE_TAG = "ADDON_SERVICE";
    public static final String UNKNOWN = "Unknown";
    private static final String className = AddonBleService.class.getName();
    /**
     * Defaults to true, so the 128-bit set is returned until setShouldUse128Bit(false) is called;
     * results fetched before a change keep the old set.
     */
    private boolean shouldUse128Bit = true;

    // UUID strings
    public  static final String UUID_SERVICE_16 = "0000ffa0-0000-1000-8000-00805f9b34fb";
    /**
     * Each 16-bit UUID is a short id expanded with the Bluetooth base UUID, for example 0xffa1
     * becomes 0000ffa1-0000-1000-8000-00805f9b34fb.
     */
    public  static final String UUID_DATA_16 = "0000ffa1-0000-1000-8000-00805f9b34fb";
    public  static final String UUID_WRITE_BMS_DATA_16 = "0000ffa2-0000-1000-8000-00805f9b34fb";
    public  static final String UUID_WRITE_VALUE_TIMESTAMP_16 = "0000ffa3-0000-1000-8000-00805f9b34fb";
    public  static final String UUID_SERVICE_128 = "d5eeeaaf-9c0e-4368-97b5-3745650ed347";
    public  static final String UUID_DATA_128 = "a711f11a-1d1d-44cf-b73b-e317bbae36b0";
    public  static final String UUID_WRITE_BMS_DATA_128 = "f9b2a6a8-ac48-45cd-be72-bb71e17c41de";
    public  static final String UUID_WRITE_VALUE_TIMESTAMP_128 = "e0f55643-92a8-4f0b-8a7e-ac8cb7f971dc";

    public static String getUuidReadBoardStatusRegister128() {
        return UUID_READ_BOARD_STATUS_REGISTER_128;
    }

    /**
     * The board status and UTC time characteristics have only a 128-bit form, so the flag does not
     * affect them.
     */
    public  static final String UUID_READ_BOARD_STATUS_REGISTER_128 = "2cfd9aaa-273c-4ecc-8e69-4990662e2842";

    public String getUuidSetUtcTimeCharacteristic() {
        return UUID_SET_UTC_TIME_CHARACTERISTIC;
    }

    public  static final String UUID_SET_UTC_TIME_CHARACTERISTIC = "d76357e3-3e78-4aa1-bca0-e59edd34ba2d";

    /**
     * The command supplies its characteristic UUID for this service, and the service UUID follows
     * the flag, so the answer can change after setShouldUse128Bit.
     */
    public boolean commandIsImplemented(BleService bluetoothService, AddonBleCharacteristicCommand command) {
        return bluetoothService.checkGattCharacteristic(this.getServiceUUID(), command.getCharacteristicUUID(this));
    }

    /**
     * Keys are 128-bit UUIDs only, so the 16-bit UUIDs and both data UUIDs resolve to "Unknown";
     * the literal key equals UUID_SET_UTC_TIME_CHARACTERISTIC.
     */
    private static final HashMap<String, String> characteristicNames = new HashMap<String, String>();
    static {
        characteristicNames.put(UUID_WRITE_VALUE_TIMESTAMP_128, "WRITE");
        characteristicNames.put(UUID_WRITE_BMS_DATA_128, "UUID_WRITE_BMS_DATA");
        characteristicNames.put(UUID_READ_BOARD_STATUS_REGISTER_128, "UUID_READ_BOARD_STATUS_REGISTER_128");
        characteristicNames.put("d76357e3-3e78-4aa1-bca0-e59edd34ba2d", "UUID_SET_UTC_TIME_CHARACTERISTIC");
    }

    @Override
    public String getCharacteristicName(String characteristicUUID)
    {
        // Exact, case-sensitive string match, so an upper-case form of a known UUID, or null,
        // yields "Unknown".
        if ( !characteristicNames.containsKey(characteristicUUID) )
        {
            return "Unknown";
        } 
        return characteristicNames.get(characteristicUUID);
    }

    @Override
    protected byte[] parse(BluetoothGattCharacteristic characteristic)
    {
        return characteristic.getValue();
    }

    @Override
    public String getDataString()
    {
        // Bytes print signed, so {0x01, 0xFE} gives "[1, -2]", and a null array gives "null".
        return Arrays.toString(getData());
    }

    public void setShouldUse128Bit(boolean shouldUse128Bit)
    {
        this.shouldUse128Bit = shouldUse128Bit;
    }

    @Override
    public String getServiceUUID()
    {
        return (shouldUse128Bit) ? UUID_SERVICE_128 : UUID_SERVICE_16;
    }

    @Override
    public String getDataUUID()
    {
        return (shouldUse128Bit) ? UUID_DATA_128 : UUID_DATA_16;
    }

    public String getWriteBmsDataUUID()
    {
        return (shouldUse128Bit) ? UUID_WRITE_BMS_DATA_128 : UUID_WRITE_BMS_DATA_16;
    }

    public String getWriteValueTimestampUUID()
    {
        return shouldUse128Bit ? UUID_WRITE_VALUE_TIMESTAMP_128 : UUID_WRITE_VALUE_TIMESTAMP_16;
    }

    @Override
    public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic)
    {
        return super.onCharacteristicRead(characteristic);
    }

    @Override
    public String getName()
    {
        // Returns the fully qualified class name, not SERVICE_TAG.
        return className;
    }
}
