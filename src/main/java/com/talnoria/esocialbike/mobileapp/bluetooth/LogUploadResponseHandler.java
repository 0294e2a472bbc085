package com.talnoria.esocialbike.mobileapp.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.File;

/**
 * Receives the server's answer to the upload of a Bluetooth command log, and deletes the log file
 * once the server has it.
 */
class LogUploadResponseHandler extends Handler {

    private static final String TAG = "LogUploadResponseHandler";

    private final BluetoothCommandLogManager manager;

    LogUploadResponseHandler(BluetoothCommandLogManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    /**
     * A response carrying a NetworkResponse with a 2xx status means the upload succeeded; any
     * other message is an error status code and keeps the file.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj instanceof NetworkResponse && ((NetworkResponse) msg.obj).statusCode / 100 == 2) {
            boolean deleted = new File(manager.logFilePath).delete();
            TalnoriaLogger.logDebug(TAG, "Log uploaded, file deleted: " + deleted);
        } else {
            TalnoriaLogger.logError(TAG, "Log upload failed: " + msg.obj);
        }
    }
}
