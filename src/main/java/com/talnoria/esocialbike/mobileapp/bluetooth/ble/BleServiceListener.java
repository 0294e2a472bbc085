package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;

/**
 * Listener class to provide Bluetooth LE service events notification.
 * Its methods are called by the underlying BLE service when events occur.
 *
 */
public interface BleServiceListener {

	/**
	 * Called when the connection process has been successfully completed.
	 *
	 * @param address Address of connected device
	 */
	void onConnected(String address);

	/**
	 * Called when the connection process has been successfully completed.
	 */
	void onConnected();

	/**
	 * Called when an error occurred during a previous BLE connection or the device could not connect.
	 */
	void onConnectionFailed();

	/**
	 * Called when data is available as a result of a previously issued read or subscription request.
	 *
	 * @param serviceUuid Bluetooth UUID of the service with data available
	 * @param characteristicUuid Bluetooth UUID of the characteristic with data available
	 * @param text Text of the data available
	 * @param dataAvailable Data to be processed by listener
	 */
	void onDataAvailable(String serviceUuid, String characteristicUuid, String text, byte[] dataAvailable);

	/**
	 * Called when the device has been disconnected.
	 *
	 * @param address Address of the disconnected device
	 */
	void onDisconnected(String address);

	/**
	 * Called when the device has been disconnected.
	 *
	 * @param address Address of the disconnected device
	 * @param status Disconnection status, i.e. Gatt error 133
	 */
	void onDisconnected(String address, int status);

	/**
	 * Called when a connected GATT client has requested an operation that is not supported by the specified characteristic.
	 * For instance, it occurs when trying to write in a read only characteristic.
	 *
	 * @param readRequest True if read operation; False if write operation
	 */
	void onRequestNotSupported(boolean readRequest);

	/**
	 * Called on request write generic error.
	 *
	 * @param errorCode Error code
	 * @param message Extra information or data about the status or error
	 */
	void onRequestWriteGenericError(int errorCode, String message);

	/**
	 * Called when a connected GATT client has successfully written to the the specified characteristic.
	 *
	 * @param characteristicUuid The Command Characteristic Uuid
	 */
	void onRequestWriteSuccess(String characteristicUuid);

	/**
	 * Called when service discovery has been completed.
	 */
	void onServiceDiscovered();

	/**
	 * Method to notify a call to enable the assist level has occurred.
	 *
	 * @param value Value to be set
	 * @param retryListener Retry listener to send next messages if required
	 */
	void writeAssistLevel(final int value, final BleCommandSendManager.SetAssistLevelListener retryListener);

	/**
	 * Called to notify receiver the outcome of a write crash status request to MCU via BLE interface.
	 *
	 * @param crashStatus Entails information about the crash status sent to MCU
	 * @param listener Listener waiting for this event
	 */
	void writeCrashStatus(CrashStatus crashStatus, BleCommandSendManager.CrashStatusListener listener);

	/**
	 * Called to notify receiver the outcome of an anti-theft status set request via BLE interface.
	 *
	 * @param result Result of the operation
	 */
	void writeSetStatusAntitheft(String result);

	/**
	 * Method to notify a call to set the thrust factors has occurred.
	 *
	 * @param value Values to be set
	 * @param retryListener Retry listener to send next messages if required
	 */
	void writeThrustFactors(final int[] value, BleCommandSendManager.ThrustFactorListener retryListener);
}
