/*
 * Describes a BLE service, found by one fixed 128-bit UUID, whose characteristic values are kept
 * as raw byte arrays and shown as text through getDataString.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;

import java.util.Arrays;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MATService extends BleDiscoverableService<byte[]> {

	@Override
	public String getCharacteristicName(String uuid) {
		return characteristicNames.containsKey(uuid) ? characteristicNames.get(uuid) : "Unknown";
	}

	private static final String className = MATService.class.getName();
	public static final String UUID_SERVICE_128 = "5a636553-6147-46eb-af7a-2d4e7b49dd94";
	public static final String SERVICE_TAG = "MAT_SERVICE";

	private static final HashMap<String, String> characteristicNames = new HashMap<String, String>();

	@Override
	public String getName() {
		return className;
	}

	@Override
	protected byte[] parse(BluetoothGattCharacteristic characteristic) {
		// No decoding happens here: the characteristic's current bytes pass through as they are.
		return characteristic.getValue();
	}

	@Override
	public String getServiceUUID() {
		return UUID_SERVICE_128;
	}

	@Override
	public String getDataUUID() {
		return null;
	}

	@Override
	public String getDataString() {
		// Arrays.toString prints signed bytes, so the bytes 0x01 0xFE show as [1, -2].
		return Arrays.toString(getData());
	}

}
