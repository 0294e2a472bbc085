package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens the classic Bluetooth (serial port profile) connection to the bike. On success it hands
 * the socket to {@link BTConnectionManager#connected} and posts SUCCESS_CONNECT (0) to the
 * handler; on failure it posts LOST_CONNECTION (3) with the error text.
 */
public class ConnectThread extends Thread {

    /** Serial port profile UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final Handler handler;

    /**
     * @param device  the bike to connect to
     * @param handler the handler told the outcome
     */
    public ConnectThread(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
        setName("ConnectThread");
    }

    @Override
    public void run() {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            BTConnectionManager.setSocket(socket);
            // Discovery slows the connection down.
            if (BTConnectionManager.getAdapter() != null) {
                BTConnectionManager.getAdapter().cancelDiscovery();
            }
            socket.connect();
        } catch (IOException | RuntimeException e) {
            TalnoriaLogger.logError("ConnectThread", "Connection failed", e);
            cancel(socket);
            handler.obtainMessage(CommandManager.LOST_CONNECTION, e.toString()).sendToTarget();
            return;
        }
        BTConnectionManager.connected(socket, device, handler);
        handler.obtainMessage(CommandManager.SUCCESS_CONNECT).sendToTarget();
    }

    /**
     * Closes the socket, which also ends a connection attempt in progress.
     *
     * @param socket the socket to close; null does nothing
     */
    public void cancel(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            TalnoriaLogger.logError("ConnectThread", "close() of connect socket failed", e);
        }
    }
}
