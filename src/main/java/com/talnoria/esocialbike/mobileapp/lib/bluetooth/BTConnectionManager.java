package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import app.util.AppHelpers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The Class BTConnectionManager.
 */
public class BTConnectionManager {

	// Member fields
	protected static final int SUCCESS_CONNECT = 0;
	protected static final int MESSAGE_READ = 1;
	private static BTConnectionManager instance;
	private static BluetoothAdapter adapter;
	private Set<BluetoothDevice> pairedDevices;
	private static List<BluetoothDevice> newDevices;
	private static BluetoothDevice device;
	private static BluetoothSocket socket;
	private static ConnectThread connectThread;
	private static ConnectedThread connectedThread;
	private static int btState;
	private Handler handler;
	private static boolean bikeConnected;

	public static final String AUTHENTICATION_KEY = "SITAELSPA";

	private BTConnectionManagerListener listener;

	public static final String EXCEPTION_OCCURRED = "Exception occurred: ";

	public static synchronized BTConnectionManager getInstance() {
		if (instance == null) {
			instance = new BTConnectionManager();
		}
		return instance;
	}

	/**
	 * Public, yet it resets the static adapter and replaces the static newDevices list, dropping
	 * devices collected earlier; getInstance creates it only once.
	 */
	public BTConnectionManager() {
		// BluetoothAdapter
		// Get local Bluetooth adapter
		adapter = BluetoothAdapter.getDefaultAdapter();
		// pairedDevices is a snapshot taken here; connectDevice queries the bonded devices again
		// instead of using it.
		if (adapter != null) {
			pairedDevices = adapter.getBondedDevices();
		}
		newDevices = new ArrayList<BluetoothDevice>();
	}

	/**
	 * Checks if the Bluetooth modules is available and if is enabled
	 */
	public void isBluetoothEnabled() {

		// Requires setHandler first. Message codes are 0 for no adapter, 1 for adapter disabled
		// and 2 for ready. When has_hw_tracker is 2, no adapter check is made and the ready
		// message is sent directly.
		if (ApplicationSingleton.getApplication().getContext().getResources()
				.getInteger(R.integer.has_hw_tracker) == 2) {
			handler.obtainMessage(2, 2).sendToTarget();
		} else {
			// If the adapter is null, then Bluetooth is not supported
			if (adapter == null) {
				AppHelpers.sendIntMessage(0, handler, 0);
			} else {
				if (!adapter.isEnabled()) {
					AppHelpers.sendIntMessage(1, handler, 1);
				} else {
					// Tracker OK
					handler.obtainMessage(2, 2).sendToTarget();
				}
			}
		}
	}

	public void isBluetoothEnabledWithListener(String userId) {
		// Requires setListener first; exactly one of the three callbacks fires, with userId passed
		// through.
		if (adapter == null) {
			listener.onBluetoothAdapterNotFound(userId);
		} else {
			if (!adapter.isEnabled()) {
				listener.onBluetoothAdapterNotEnabled(userId);
			} else {
				listener.onBluetoothAdapterEnabled(userId);
			}
		}
	}
	
	/**
	 * Start device discovery
	 */
	public void discoverDevices() {
		if (adapter != null) {
			adapter.startDiscovery();
		}
	}

	/**
	 * Cancel device discovery
	 */
	public void cancelDiscovery() {
		if (adapter != null) {
			adapter.cancelDiscovery();
		}
	}

	/**
	 * Connected.
	 *
	 * @param socket
	 *            the socket
	 * @param device
	 *            the device
	 * @param handler
	 *            the h
	 */
	public synchronized static void connected(BluetoothSocket socket, BluetoothDevice device, Handler handler) {

		// Creates and starts the reading thread under the class lock.
		connectedThread = new ConnectedThread(socket, handler);
		connectedThread.start();
	}

	/**
	 * Write.
	 *
	 * @param message
	 *            the message
	 * @param handler
	 *            the h
	 * @param bytes
	 *            the bytes
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	public static void write(String message, Handler handler, byte[] bytes)
			throws UnsupportedEncodingException, InterruptedException {

		// The handler is swapped on the existing thread before writing, so replies and errors
		// reach the caller's handler.
		try {

			// Create temporary Connected Thread to process data
			if (connectedThread != null)
				connectedThread.sethConnected(handler);

			// The authentication key is sent as its own ASCII bytes and the bytes argument is
			// ignored. Any other message writes bytes, and with no thread the connection is closed
			// instead.
			if (CommandManager.AUTHENTICATION_MESSAGE.equals(message)) {
				byte[] send = message.getBytes("ASCII");

				// Waits 300 ms once if no thread exists yet; a thread still missing after that
				// lands in the NullPointerException branch, which closes the connection.
				if (connectedThread == null)
					Thread.sleep(300);

				connectedThread.write(send);
			} else if (connectedThread != null)
				connectedThread.write(bytes, 0, bytes.length);
			else
				closeConnection();
		} catch (NullPointerException n) {
			TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, n);
			closeConnection();
		} catch (UnsupportedEncodingException e) {
			TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, e);
			throw e;
		} catch (InterruptedException e) {
			TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, e);
			throw e;
		}
	}

	public void setHandler(Handler hConnected) {
		handler = hConnected;
	}

	/**
	 * Converts received bytes to a string.
	 *
	 * @param msg
	 *            the received bytes
	 * @return A string corresponding to the byte data received
	 */
	public static String read(byte[] msg) {
		// Decodes with the platform default charset, which is UTF-8 on Android.
		return new String(msg);
	}

	/**
	 * Cancels any running connection threads.
	 */
	public static synchronized void start() {

		// Cancel any thread attempting to make a connection
		if (connectThread != null) {
			// Cancels the threads but leaves the socket field set; closeConnection also closes and
			// clears it.
			connectThread.cancel(socket);
			connectThread = null;
		}

		// Cancel any thread currently running a connection
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	/**
	 * Write.
	 *
	 * @param handler
	 *            the h
	 * @param bytes
	 *            the bytes
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	public static void write(Handler handler, byte[] bytes) throws InterruptedException {

		// Precondition: connectedThread must exist; this call sits outside the try, so a null
		// thread throws to the caller.
		connectedThread.sethConnected(handler);

		try {
			// The 300 ms pauses before and after the write make each call take at least 600 ms,
			// spacing consecutive commands.
			Thread.sleep(300);
			connectedThread.write(bytes, 0, bytes.length);
			Thread.sleep(300);
		} catch (InterruptedException e) {
			TalnoriaLogger.logError("BTConnectionManager", "Interrupted exception: ", e);
			throw e;
		} catch (NullPointerException n) {
			TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, n);
			closeConnection();
		}
	}

	/**
	 * Write all bytes.
	 *
	 * @param handler
	 *            the h
	 * @param bytes
	 *            the bytes
	 */
	public static void writeAllBytes(Handler handler, byte[] bytes) {

		// Same precondition as above; unlike write(Handler, byte[]) there is no pause and no
		// NullPointerException handling.
		connectedThread.sethConnected(handler);

		try {
			connectedThread.write(bytes, 0, bytes.length);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Write all bytes no sleep.
	 *
	 * @param handler
	 *            the h
	 * @param bytes
	 *            the bytes
	 */
	public static void writeAllBytesNoSleep(Handler handler, byte[] bytes) {

		connectedThread.sethConnected(handler);

		connectedThread.write(bytes, 0, bytes.length);

	}

	/**
	 * Connect device.
	 *
	 * @param handler
	 *            the h
	 * @param uuid
	 *            the uuid
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	public static void connectDevice(Handler handler, String uuid) throws InterruptedException {

		// Discovery is cancelled first because an active inquiry slows connection attempts; the 1
		// s wait follows it.
		if (adapter != null && adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
			TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, ie);
			throw ie;
		}
		// Get the device MAC address
		device = null;
		// Get the BluetoothDevice object
		if (adapter != null) {
			// uuid is matched exactly against getAddress(), e.g. "00:11:22:AA:BB:CC". Bonded
			// devices are searched first, and newDevices only when no bonded device matched. The
			// last match wins.
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			for (BluetoothDevice d : pairedDevices)
				if ((d.getAddress()).equals(uuid))
					device = d;
		}
		// Search for result also in newDevices
		if (device == null) {
			for (BluetoothDevice d : newDevices) {
				if ((d.getAddress()).equals(uuid))
					device = d;
			}
		}
		// If no address matched, device is null and ConnectThread receives null.
		connectThread = new ConnectThread(device, handler);
		// Start the connect thread
		connectThread.start();
	}

	/**
	 * Connection failed.
	 *
	 * @param handler
	 *            the h
	 */
	public static void connectionFailed(Handler handler) {

		// Retries with the device chosen by the last connectDevice call and replaces the
		// connectThread reference.
		connectThread = new ConnectThread(device, handler);
		// Start the connect thread
		connectThread.start();

	}

	/**
	 * Gets the handler.
	 *
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	public static void closeConnection() {
		// Uses the same class lock as the static synchronized methods. Each close step has its own
		// try, so one failure does not skip the rest.
		synchronized (BTConnectionManager.class) {
			// Cleared first so isBikeConnected reports false while teardown runs.
			bikeConnected = false;
			// Close connect thread
			if (connectThread != null) {
				try {
					connectThread.cancel(socket);
				} catch (Exception e) {
					TalnoriaLogger.logError("BTConnectionManager",
							"Problem in cancelling the BT connection on the connect Thread", e);
				}
				connectThread = null;
			}
			// Close connected thread
			if (connectedThread != null) {
				try {
					connectedThread.cancel();
				} catch (Exception e) {
					TalnoriaLogger.logError("BTConnectionManager",
							"Problem in cancelling the BT connection on the connected Thread", e);
				}
				connectedThread = null;
			}
			// Close socket
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					TalnoriaLogger.logError("BTConnectionManager", "Problem in closing the BT socket", e);
				}
				socket = null;
			}
		}
	}

	/**
	 * Closes only the socket, without the class lock; the threads keep their own stream
	 * references.
	 */
	public static void closeSocket() {
		// Close socket
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				TalnoriaLogger.logError("BTConnectionManager", "Problem in closing the BT socket", e);
			}
			socket = null;
		}
	}

	public static BluetoothAdapter getAdapter() {
		return adapter;
	}

	public Set<BluetoothDevice> getPairedDevices() {
		return pairedDevices;
	}

	public static BluetoothDevice getDevice() {
		return device;
	}

	public static int getBtState() {
		return btState;
	}

	public static ConnectedThread getConnectedThread() {
		return connectedThread;
	}

	public static BluetoothSocket getSocket() {
		return socket;
	}

	public static List<BluetoothDevice> getNewDevices() {
		return newDevices;
	}

	public static boolean isBikeConnected() {
		// In the no-hardware configuration the bike always counts as connected.
		if (ApplicationSingleton.getApplication().getSettings().isNoHWConfig())
			return true;
		return bikeConnected;
	}

	public static void setAdapter(BluetoothAdapter adapter) {
		BTConnectionManager.adapter = adapter;
	}

	public void setPairedDevices(Set<BluetoothDevice> pairedDevices) {
		this.pairedDevices = pairedDevices;
	}

	public static void setDevice(BluetoothDevice device) {
		BTConnectionManager.device = device;
	}

	public static void setSocket(BluetoothSocket socket) {
		BTConnectionManager.socket = socket;
	}

	public static void setBtState(int btStateChanged) {
		btState = btStateChanged;
	}

	public static void setConnectedThread(ConnectedThread conn) {
		connectedThread = conn;
	}

	public static void setConnectThread(ConnectThread conn) {
		connectThread = conn;
	}

	public static ConnectThread getConnectThread() {
		return connectThread;
	}

	public static void setBikeConnected(boolean status) {
		bikeConnected = status;
	}

	public static void setNewDevice(List<BluetoothDevice> newDevices) {
		BTConnectionManager.newDevices = newDevices;
	}

	/**
	 * The listener interface for receiving Bluetooth adapter state events.
	 * It is registered with the manager through setListener.
	 */
	public interface BTConnectionManagerListener {

		/**
		 * On bluetooth adapter enabled.
		 *
		 * @param userId the user id
		 */
		void onBluetoothAdapterEnabled(String userId);

		/**
		 * On bluetooth adapter not enabled.
		 *
		 * @param userId the user id
		 */
		void onBluetoothAdapterNotEnabled(String userId);

		/**
		 * On bluetooth adapter not found.
		 *
		 * @param userId the user id
		 */
		void onBluetoothAdapterNotFound(String userId);
	}

	/**
	 * Gets the BT connection manager listener.
	 *
	 * @return the BT connection manager listener
	 */
	public BTConnectionManagerListener getBTConnectionManagerListener() {
		return listener;
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(BTConnectionManagerListener listener) {
		this.listener = listener;
	}
}
