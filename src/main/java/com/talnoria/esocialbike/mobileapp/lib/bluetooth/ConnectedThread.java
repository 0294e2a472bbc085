package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import app.util.AppHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * This thread runs during a connection with a remote device. It handles all incoming and outgoing
 * transmissions.
 */
public class ConnectedThread extends Thread {

	public static final String BLUE_TOOTH_MANAGER_SERVICE = "BlueToothManagerService";
	/** Message types sent to the handler */
	protected static final int MESSAGE_READ = 1;
	protected static final int MESSAGE_SENT = 2;
	protected static final int LOST_CONNECTION = 3;
	/** The socket. */
	private BluetoothSocket socket;

	/** The input stream. */
	private InputStream inputStream;

	/** The output stream. */
	private OutputStream outputStream;

	/** The handler. */
	private Handler handler;

	/**
	 * Instantiates a new connected thread.
	 * 
	 * @param socket
	 *            the socket
	 * @param handler
	 *            the h
	 */
	public ConnectedThread(BluetoothSocket socket, Handler handler) {
		this.socket = socket;
		this.handler = handler;
		InputStream tmpInput = null;
		OutputStream tmpOutput = null;
		// On failure the streams stay null and LOST_CONNECTION is posted. The thread still
		// registers itself, and run() then ends through the NullPointerException branch.
		try {
			tmpInput = socket.getInputStream();
			tmpOutput = socket.getOutputStream();
		} catch (IOException e) {
			this.handler
					.obtainMessage(LOST_CONNECTION, e.toString()).sendToTarget();
		}

		inputStream = tmpInput;
		outputStream = tmpOutput;

		// Set the connected thread in the connection manager for later usage
		BTConnectionManager.setConnectedThread(this);
	}

	/**
	 * Reads incoming bytes from the remote device and forwards them to the handler
	 * until the connection fails.
	 */
	@Override
	public void run() {

		// A thread started while the adapter is turning off closes at once instead of reading.
		if (BTConnectionManager.getBtState() == BluetoothAdapter.STATE_TURNING_OFF) {
			cancel();
		} else {
			// Each read is copied to its exact length, so the next read cannot overwrite data
			// already queued. For example, 10 bytes read gives a 10-byte array with arg1 = 10.
			byte[] buffer = new byte[256];
			int bytes = 0;

			try {
				while (true) {
					// Read from the InputStream
					bytes = inputStream.read(buffer);
					// Send the obtained bytes to the UI Activity
					handler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
					// The connected flag is set after each successful read, so it follows arriving
					// data rather than the opening of the socket.
					BTConnectionManager.setBikeConnected(true);
				}
			} catch (IOException e) {
				// Sends the exception error message to the handler
				if (handler != null) {
					handler.obtainMessage(LOST_CONNECTION, e.toString()).sendToTarget();
				}

				BTConnectionManager.setBikeConnected(false);
			} catch (NullPointerException e) {
				BTConnectionManager.setBikeConnected(false);
			}
		}
	}

	/**
	 * Write a stream of bytes to transmit it over bluetooth connection to a remote device
	 * 
	 * @param buffer
	 *            the bytes to transmit
	 */
	public void write(byte[] buffer) {
		// Write errors are reported to the handler as LOST_CONNECTION and never thrown.
		OutputStream out = outputStream;
		try {
			if (out == null) {
				throw new IOException("Output stream not available");
			}
			out.write(buffer);
			out.flush();
		} catch (IOException e) {
			TalnoriaLogger.logError("ConnectedThread", "Exception during write", e);
			handler.obtainMessage(LOST_CONNECTION,
					AppHelpers.newBuilderFrom("Exception during write")
					.append(e.toString()).toString())
					.sendToTarget();
		}
	}

	/**
	 * Write.
	 * 
	 * @param buffer
	 *            the buffer
	 * @param arrayOffset
	 *            the array offset
	 * @param count
	 *            the count
	 */
	public void write(byte[] buffer, int arrayOffset, int count) {
		OutputStream out = outputStream;
		try {
			if (out == null) {
				throw new IOException("Output stream not available");
			}
			out.write(buffer, arrayOffset, count);
			out.flush();
		} catch (IOException e) {
			TalnoriaLogger.logError("ConnectedThread", "Exception during write", e);
			handler.obtainMessage(LOST_CONNECTION,
					AppHelpers.newBuilderFrom("Exception during write")
					.append(e.toString()).toString())
					.sendToTarget();
		}
	}

	/**
	 * Cancel.
	 */
	public void cancel() {

		// Closing the socket makes the blocking read in run() throw IOException, which ends the
		// loop. The streams are nulled so a repeated cancel skips them.
		BTConnectionManager.setBikeConnected(false);

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				TalnoriaLogger.logError(BLUE_TOOTH_MANAGER_SERVICE, "Exception during InputStream close: ", e);
			}
			inputStream = null;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
				TalnoriaLogger.logError(BLUE_TOOTH_MANAGER_SERVICE, "Exception during OutputStream close: ", e);
			}
			outputStream = null;
		}
		try {
			socket.close();
		} catch (IOException e) {
			TalnoriaLogger.logError("ConnectedThread", "close() of connect socket failed", e);
			handler.obtainMessage(LOST_CONNECTION,
					AppHelpers.newBuilderFrom("close() of connect socket failed")
					.append(e.toString()).toString())
					.sendToTarget();
		}
	}

	/**
	 * Sets the handler that receives the connection messages.
	 * 
	 * @param h
	 *            the new h
	 */
	public void sethConnected(Handler h) {
		// Takes effect for later messages, including those posted by the running read loop.
		this.handler = h;
	}

	/**
	 * Gethconnected.
	 * 
	 * @return the handler
	 */
	public Handler gethConnected() {
		return this.handler;
	}
}
