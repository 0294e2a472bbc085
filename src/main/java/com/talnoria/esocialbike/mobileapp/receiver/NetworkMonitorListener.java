package com.talnoria.esocialbike.mobileapp.receiver;

import java.util.List;

/**
 * Told by the NetworkMonitor, when the network comes back, to retry the pending bike connection.
 */
public interface NetworkMonitorListener {

    void onRetryConnectToBike(String frameNumber, List<Integer> boardServices);
}
