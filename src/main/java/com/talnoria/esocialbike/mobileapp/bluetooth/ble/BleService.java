package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;

import java.util.List;

/**
 * Class that offers a higher level of abstraction on top of BLE manager, enabling discovering and connecting BT GATT devices and
 * exchanging data via that link.
 *
 */
@TargetApi(18)
public class BleService extends Service implements BleServiceListener {

	/** Application's TAG. */
	private static final String TAG = BleService.class.getSimpleName();

	/** Package name, used as prefix of the action and extra names. */
	private static final String packageName = BleService.class.getPackage().getName();

	/** The following constants represent the different possible actions received from this service. */
	public final static String ACTION_GATT_CONNECTED = packageName + ".ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = packageName + ".ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = packageName + ".ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = packageName + ".ACTION_DATA_AVAILABLE";
	public final static String ACTION_REQUEST_NOT_SUPPORTED = packageName + ".ACTION_REQUEST_NOT_SUPPORTED";
	/** Defines the indication extra to be packed into the broadcast sent to the UI. */
	public final static String EXTRA_SERVICE_UUID = packageName + ".EXTRA_SERVICE_UUID";
	public final static String EXTRA_CHARACTERISTIC_UUID = packageName + ".EXTRA_CHARACTERISTIC_UUI";
	public final static String EXTRA_DATA = packageName + ".EXTRA_DATA";
	public final static String EXTRA_TEXT = packageName + ".EXTRA_TEXT";

	/** BLE manager to provide access to BT LE logic and data. Only one BLE device can be managed at a time. */
	private static final BleManager bleManager = new BleManager();

	/** Listener used to delegate the service notifications. */
	private BleServiceListener serviceListener;

	/**
	 * Handler to pass data only from Main UI Thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Binder for in-process clients only: it hands out this very instance, so callers hold a
	 * direct reference and call its methods on their own thread.
	 */
	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	/**
	 * Broadcasts an Intent containing the input action string.
	 *
	 * @param action String containing the intent action to broadcast.
	 */
	private void broadcastAction(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * This function checks if a specified service and its characteristic are supported by current Bluetooth Gatt Server.
	 *
	 * @param serviceUuid The service uuid to check
	 * @param characteristicUuid The service characteristic uuid to check
	 * @return True if specified service and characteristic are supported. False otherwise.
	 */
	public boolean checkGattCharacteristic(String serviceUuid, String characteristicUuid) {
		// A null list means no services are known yet, for example before discovery completes, and
		// is treated as not supported.
		final List<BluetoothGattService> services = getSupportedGattServices();
		if (services == null) return false;

		for (BluetoothGattService gattService : services) {
			// UUID.toString yields the lowercase 36-character form, so both arguments must be
			// given that way to match. A null serviceUuid throws here.
			if (serviceUuid.equals(gattService.getUuid().toString())) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
				// If this service lacks the characteristic, the loop goes on to any later service
				// with the same UUID.
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					if (gattCharacteristic.getUuid().toString().equals(characteristicUuid)) return true;
				}
			}
		}
		return false;
	}

	/**
	 * This function checks if a specified service is supported by current Bluetooth Gatt Server.
	 *
	 * @param serviceUuid The service uuid to check
	 * @return True if specified service is supported. False otherwise.
	 */
	public boolean checkGattService(String serviceUuid) {
		final List<BluetoothGattService> services = getSupportedGattServices();
		if (services != null) {
			for (BluetoothGattService gattService : services) {
				// Matches only the lowercase UUID string form. A null serviceUuid never matches.
				if (gattService.getUuid().toString().equals(serviceUuid)) return true;
			}
		}
		return false;
	}

	/**
	 * Enables or disables notifications/indications for a given characteristic.
	 *
	 * @param service The service to enable/disable
	 * @param enable If true, enable notification. False otherwise
	 */
	public void enableService(BleDiscoverableService<?> service, boolean enable) {
		bleManager.enableService(service, enable);
	}

	/**
	 * Enables or disables notifications/indications for a given list of characteristic.
	 *
	 * @param service The service to enable/disable
	 * @param enable If true, enable notification. False otherwise
	 * @param names The characteristic names
	 */
	public void enableServiceMultiple(BleDiscoverableService<?> service, boolean enable, String[] names) {
		bleManager.enableServiceMultiple(service, enable, names);
	}

	public BleManager getBleManager() {
		return bleManager;
	}

	public BleServiceListener getServiceListener() {
		return serviceListener;
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device.
	 * This should be invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	 *
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		return bleManager.getSupportedGattServices();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder object, and therefore the same service instance.
		return binder;
	}

	/**
	 * Called when the connection process has been successfully completed.
	 */
	@Override
	public void onConnected(final String address) {
		// The broadcast always goes out before the listener is told, on whichever path follows.
		broadcastAction(ACTION_GATT_CONNECTED);

		// Command chains are notified directly, other listeners on the main thread
		final BleServiceListener listener = serviceListener;
		if (listener instanceof BleCommandChain) {
			// A null listener fails instanceof and falls into the posted branch, where the null
			// check absorbs it.
			listener.onConnected(address);
		} else {
			// The posted task reads serviceListener when it runs, not now. A listener set or
			// cleared in between decides who receives the event.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (serviceListener != null) {
						serviceListener.onConnected(address);
					}
				}
			});
		}
	}

	/**
	 * Not relayed: only the address variant is forwarded to the listener.
	 */
	@Override
	public void onConnected() {

	}

	/**
	 * Called when an error occurred during a previous BLE connection or the device could not connect.
	 */
	@Override
	public void onConnectionFailed() {
		broadcastAction(ACTION_GATT_DISCONNECTED);

		// Command chains are notified directly, other listeners on the main thread
		final BleServiceListener listener = serviceListener;
		if (listener instanceof BleCommandChain) {
			listener.onConnectionFailed();
		} else handler.post(new Runnable() {
			@Override
			public void run() {
				if (serviceListener != null) {
					serviceListener.onConnectionFailed();
				}
			}
		});
	}

	/**
	 * Called upon creation of the service. It is responsible for any one-time setup.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The BleManager is static and shared by every instance of this service, so the instance
		// created last becomes its sole listener and receives all BLE callbacks.
		bleManager.setServiceListener(this);
	}

	/**
	 * Called when data is available as a result of a previously issued read or subscription request.
	 *
	 * @param serviceUuid Bluetooth UUID of the service with data available
	 * @param characteristicUuid Bluetooth UUID of the characteristic with data available
	 * @param text Text of the data available
	 * @param data Data to be processed by listener
	 */
	@Override
	public void onDataAvailable(final String serviceUuid, final String characteristicUuid, final String text, final byte[] data) {
		// Every read or notification result is broadcast with all four extras, whatever kind of
		// listener is registered.
		final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		intent.putExtra(EXTRA_SERVICE_UUID, serviceUuid);
		intent.putExtra(EXTRA_CHARACTERISTIC_UUID, characteristicUuid);
		intent.putExtra(EXTRA_TEXT, text);
		intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);

		// Command chains are notified directly, other listeners on the main thread
		final BleServiceListener listener = serviceListener;
		if (listener instanceof BleCommandChain) {
			listener.onDataAvailable(serviceUuid, characteristicUuid, text, data);
		} else handler.post(new Runnable() {
			@Override
			public void run() {
				if (serviceListener != null) {
					serviceListener.onDataAvailable(serviceUuid, characteristicUuid, text, data);
				}
			}
		});
	}

	/**
	 * Called when the device has been disconnected.
	 *
	 * @param address Address of the disconnected device
	 */
	@Override
	public void onDisconnected(final String address) {
		broadcastAction(ACTION_GATT_DISCONNECTED);

		// Command chains are notified directly, other listeners on the main thread
		final BleServiceListener listener = serviceListener;
		if (listener instanceof BleCommandChain) {
			listener.onDisconnected(address);
		} else handler.post(new Runnable() {
			@Override
			public void run() {
				if (serviceListener != null) {
					serviceListener.onDisconnected(address);
				}
			}
		});
	}

	/**
	 * Called when the device has been disconnected.
	 *
	 * @param address Address of the disconnected device
	 * @param status Disconnection status; 133 is forwarded with its status, any other as a plain disconnection
	 */
	@Override
	public void onDisconnected(final String address, final int status) {
		// Only status 133 reaches the two-argument listener method. Every other status is
		// delivered as a plain onDisconnected(address), so listeners never see other status
		// values.
		if (status == 133) {
			broadcastAction(ACTION_GATT_DISCONNECTED);

			// Gatt error 133
			final BleServiceListener listener = serviceListener;
			if (listener instanceof BleCommandChain) {
				listener.onDisconnected(address, status);
			} else handler.post(new Runnable() {
				@Override
				public void run() {
					if (serviceListener != null) {
						serviceListener.onDisconnected(address, status);
					}
				}
			});
		} else {
			// Both branches broadcast the same action, so broadcast receivers cannot tell status
			// 133 apart from other disconnections.
			broadcastAction(ACTION_GATT_DISCONNECTED);

			// Command chains are notified directly, other listeners on the main thread
			final BleServiceListener listener = serviceListener;
			if (listener instanceof BleCommandChain) {
				listener.onDisconnected(address);
			} else handler.post(new Runnable() {
				@Override
				public void run() {
					if (serviceListener != null) {
						serviceListener.onDisconnected(address);
					}
				}
			});
		}

	}

	/**
	 * Called when a connected GATT client has requested an operation not supported by the specified characteristic.
	 * For instance, it occurs when trying to write in a read only characteristic.
	 *
	 * @param readRequest True if read operation; False if write operation
	 */
	@Override
	public void onRequestNotSupported(final boolean readRequest) {
		broadcastAction(ACTION_REQUEST_NOT_SUPPORTED);

		// Command chains are notified directly, other listeners on the main thread
		final BleServiceListener listener = serviceListener;
		if (listener instanceof BleCommandChain) {
			listener.onRequestNotSupported(readRequest);
		} else handler.post(new Runnable() {
			@Override
			public void run() {
				if (serviceListener != null) {
					serviceListener.onRequestNotSupported(readRequest);
				}
			}
		});
	}

	/**
	 * Called on request write generic error.
	 *
	 * @param errorCode Error code
	 * @param message Extra data
	 */
	@Override
	public void onRequestWriteGenericError(final int errorCode, final String message) {
		// Command chains are notified directly, other listeners on the main thread
		final BleServiceListener listener = serviceListener;
		if (listener instanceof BleCommandChain) {
			// Write outcomes are never broadcast. Only the registered listener learns of them, and
			// they are lost while no listener is set.
			listener.onRequestWriteGenericError(errorCode, message);
		} else handler.post(new Runnable() {
			@Override
			public void run() {
				if (serviceListener != null) {
					serviceListener.onRequestWriteGenericError(errorCode, message);
				}
			}
		});
	}

	/**
	 * Called on request write success.
	 *
	 * @param characteristicUuid The Command Characteristic Uuid
	 */
	@Override
	public void onRequestWriteSuccess(final String characteristicUuid) {
		// Command chains are notified directly, other listeners on the main thread
		final BleServiceListener listener = serviceListener;
		if (listener instanceof BleCommandChain) {
			// As with errors, success is reported only to the listener, never broadcast.
			listener.onRequestWriteSuccess(characteristicUuid);
		} else handler.post(new Runnable() {
			@Override
			public void run() {
				if (serviceListener != null) {
					serviceListener.onRequestWriteSuccess(characteristicUuid);
				}
			}
		});
	}

	/**
	 * Called when service discovery has been completed.
	 */
	@Override
	public void onServiceDiscovered() {
		broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);

		// Command chains are notified directly, other listeners on the main thread
		final BleServiceListener listener = serviceListener;
		if (listener instanceof BleCommandChain) {
			listener.onServiceDiscovered();
		} else handler.post(new Runnable() {
			@Override
			public void run() {
				if (serviceListener != null) {
					serviceListener.onServiceDiscovered();
				}
			}
		});
	}

	/**
	 * Called when all clients have disconnected from a particular interface published by the service.
	 * Setting the return value to true means that you want the ability to have the onRebind(Intent) method called on your
	 * application object when new clients connect to the service.
	 *
	 * @param intent The Intent that was used to bind to this service, as given to Context.bindService.
	 * @return Return true if you would like to have the service's onRebind(Intent) method later called when new clients bind to
	 * it.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Service.onUnbind returns false by default, so onRebind is not called when clients bind
		// again.
		return super.onUnbind(intent);
	}

	/**
	 * Reads data corresponding to a given service characteristic.
	 *
	 * @param service The service corresponding to the data to be read
	 * @param characteristicUuid The Bluetooth UUID of the characteristic to be read
	 */
	public void readCharacteristicData(BleDiscoverableService<?> service, String characteristicUuid) {
		bleManager.readCharacteristicData(service, characteristicUuid);
	}

	/**
	 * Registers an object as listener of this Bluetooth LE service and thus being notified of its events.
	 *
	 * @param listener The new listener to this class
	 */
	public void setServiceListener(BleServiceListener listener) {
		// Passing null detaches the listener. Events already posted to the main thread are then
		// dropped by their null checks.
		TalnoriaLogger.logDebug(TAG, "Listener: "+listener);
		serviceListener = listener;
	}

	/**
	 * Writes data to a given service characteristic.
	 *
	 * @param service The service where data is to be written
	 * @param characteristicUuid The Bluetooth UUID of the characteristic to write the data into
	 * @param data The data representing the request to be sent as an array of bytes
	 */
	public void writeServiceData(BleDiscoverableService<?> service, String characteristicUuid, byte[] data) {
		bleManager.writeServiceData(service, characteristicUuid, data);
	}

	/**
	 * Enables or disables notifications/indications for a given characteristic.
	 *
	 * @param service The service to enable/disable
	 * @param enable If true, enable notification. False otherwise
	 * @param name The characteristic name used to identify the UUID
	 */
	public void enableService(final BleDiscoverableService<?> service, final boolean enable, String name) {
		bleManager.enableService(service, enable, name);
	}

	/**
	 * Called to notify receiver the outcome of an assist level set request via BLE interface.
	 *
	 * @param result Result of the operation
	 */
	@Override
	public void writeAssistLevel(int result, BleCommandSendManager.SetAssistLevelListener retryListener) {
		// Deliver nothing to UI
	}

	/**
	 * Called to notify receiver the outcome of a write crash status request to MCU via BLE interface.
	 *
	 * @param crashStatus Entails information about the crash status sent to MCU
	 * @param listener Listener waiting for this event
	 */
	@Override
	public void writeCrashStatus(CrashStatus crashStatus, BleCommandSendManager.CrashStatusListener listener) {
		// Deliver nothing to UI
	}

	/**
	 * Called to notify receiver the outcome of an anti-theft status set request via BLE interface.
	 *
	 * @param result Result of the operation
	 */
	@Override
	public void writeSetStatusAntitheft(String result) {
		// Deliver nothing to UI
	}

	/**
	 * Called to notify receiver the outcome of a thrust factors set request via BLE interface.
	 *
	 * @param result Result of the operation
	 * @param listener Listener waiting for this event
	 */
	@Override
	public void writeThrustFactors(int[] result, BleCommandSendManager.ThrustFactorListener listener) {
		// Deliver nothing to UI
	}
}
