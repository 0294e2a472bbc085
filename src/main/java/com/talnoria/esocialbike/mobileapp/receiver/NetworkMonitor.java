/*
 * Receives connectivity broadcasts and, when the broadcast does not report a loss of connection,
 * retries a pending bike connection. It reads a stored bike serial and an optional JSON list of
 * board service numbers from SharedPreferenceManager and hands both to the registered
 * NetworkMonitorListener. A listener must be set through setNetworkMonitorListener before a
 * broadcast arrives for any retry to happen.
 */
package com.talnoria.esocialbike.mobileapp.receiver;

import app.util.AppHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;

import java.util.List;

public class NetworkMonitor extends BroadcastReceiver {

    private NetworkMonitorListener listener;

    public NetworkMonitorListener getNetworkMonitorListener() {
        return listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        // A broadcast without this extra counts as connected, because the default passed is false.
        if (!noConnectivity) {
            // retry a pending bike connection
            String bikeSerial = SharedPreferenceManager.get().getString("BIKE_SERIAL_TO_CONNECT", null);
            String boardServicesJson = SharedPreferenceManager.get().getString("BOARD_SERVICES", null);

            List<Integer> boardServices = null;
            if (boardServicesJson != null) {
                boardServices = (List<Integer>) AppHelpers.parseJson(boardServicesJson, List.class);
            }

            // The serial is removed only after the listener has been called, so each stored serial
            // is retried once. With no listener set, the serial stays stored for a later
            // broadcast.
            if (bikeSerial != null && listener != null) {
                listener.onRetryConnectToBike(bikeSerial, boardServices);
                SharedPreferenceManager.get().remove("BIKE_SERIAL_TO_CONNECT");
            }

        }

    }

    public void setNetworkMonitorListener(NetworkMonitorListener listener) {
        this.listener = listener;
    }

}
