package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

/**
 * Outcome of sending the push token to the server: what 0 is success, 2 a server error and 503
 * no connection. It is logged.
 */
class PushTokenCallback extends Handler {

    private static final String TAG = PushTokenCallback.class.getSimpleName();

    PushTokenCallback(EsocialBikeInstanceIDListenerService service) {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            TalnoriaLogger.logInfo(TAG, "Push token sent");
        } else {
            TalnoriaLogger.logError(TAG, "Push token not sent: " + msg.what);
        }
    }
}
