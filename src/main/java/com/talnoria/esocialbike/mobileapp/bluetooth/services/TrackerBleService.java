/*
 * Describes the tracker BLE service: one service UUID plus four characteristic UUIDs, each mapped
 * to a readable label. Raw characteristic bytes pass through parse unchanged, and the security
 * notify characteristic also serves as the data characteristic. commandIsImplemented asks a
 * BleService whether the connected peripheral exposes the characteristic that a TrackerBleCommand
 * targets.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import java.util.Arrays;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TrackerBleService extends BleDiscoverableService<byte[]> {

	public static final String SERVICE_TAG = "TRACKER_SERVICE";

	// Characteristics uuid

	public static final String UNKNOWN = "Unknown";
	private static final String className = TrackerBleService.class.getName();

	public static final String UUID_ADDON_STATUS_128 = "486b44e3-0572-40ec-aacc-2fc52a408e40";
	public static final String UUID_SECURITY_NOTIFY_128 = "574a23ff-b6ae-40ec-a702-f4782054a5d2";
	public static final String UUID_GET_SET_STATUS_128 = "3c2c2c5f-504c-4320-92fc-86033235c33e";
	public static final String UUID_TRACKER_GET_SET_REGISTRATION_128 = "1f4a7916-6ca1-4143-a791-828c9d590464";

	/**
	 * This is an alias, not a fifth characteristic: getDataUUID reports the security notify UUID,
	 * so changing that constant changes both.
	 */
	public static final String UUID_DATA_128 = UUID_SECURITY_NOTIFY_128;
	public static final String UUID_SERVICE_128 = "7ed35413-9069-4904-9578-2f76fd916a4d";

	public String getUuidAddonStatus() {
		return UUID_ADDON_STATUS_128;
	}

	public String getUuidSecurityNotifyBikeInAlarm() {
		return UUID_SECURITY_NOTIFY_128;
	}

	public String getUuidTrackerGetSetRegistration() {
		return UUID_TRACKER_GET_SET_REGISTRATION_128;
	}

	public String getUuidGetSetStatus() {
		return UUID_GET_SET_STATUS_128;
	}

	/**
	 * Filled once by the static block below and only read afterwards.
	 */
	private static final HashMap<String, String> characteristicNames = new HashMap<String, String>();
	static {
		characteristicNames.put(UUID_GET_SET_STATUS_128, "UUID_GET_SET_STATUS");
		characteristicNames.put(UUID_ADDON_STATUS_128, "UUID_ADDON_STATUS");
		characteristicNames.put(UUID_SECURITY_NOTIFY_128, "SECURITY_NOTIFY_BIKE_IN_ALARM");
		characteristicNames.put(UUID_TRACKER_GET_SET_REGISTRATION_128, "UUID_TRACKER_GET_SET_REGISTRATION");
	}

	@Override
	public String getName() {
		return className;
	}

	@Override
	public String getCharacteristicName(String uuid) {
		// The lookup is an exact string match, so an uppercase or short-form UUID gets UNKNOWN.
		return characteristicNames.containsKey(uuid) ? characteristicNames.get(uuid) : UNKNOWN;
	}

	@Override
	protected byte[] parse(BluetoothGattCharacteristic characteristic) {
		return characteristic.getValue();
	}

	@Override
	public String getServiceUUID() {
		return UUID_SERVICE_128;
	}

	@Override
	public String getDataUUID() {
		return UUID_DATA_128;
	}

	@Override
	public String getDataString() {
		return Arrays.toString(getData());
	}

	@Override
	public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
		return super.onCharacteristicRead(characteristic);
	}

	public boolean commandIsImplemented(BleService bleService, TrackerBleCommand command) {
		// The command picks its characteristic UUID given this service, and the BleService then
		// checks that UUID against this service's UUID.
		return bleService.checkGattCharacteristic(this.getServiceUUID(), command.getCharacteristicUUID(this));
	}
}
