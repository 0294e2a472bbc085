package com.talnoria.esocialbike.mobileapp.bluetooth;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;

import java.util.List;

/**
 * Entry point for the screens that change a setting of the connected bike over Bluetooth LE. The
 * request goes to the current listener of the BLE service (the command chain while it polls the
 * bike, the connection logic otherwise), which writes it and reports the outcome to the given
 * listener.
 */
public final class BleCommandSendManager {

    private BleCommandSendManager() {
    }

    /**
     * Told the outcome of a crash detection status write.
     */
    public interface CrashStatusListener {
        void onWriteSuccess();

        void onWriteError();
    }

    /**
     * Told the outcome of an assist level write.
     */
    public interface SetAssistLevelListener {
        void onWriteSuccess();

        void onWriteError();
    }

    /**
     * Receives the thrust table the controller notifies after a thrust factor write.
     */
    public interface ThrustFactorListener {
        void onNotify(byte[] data);
    }

    /**
     * Switches crash detection on the tracker on, off, or resets it.
     */
    public static void setCrashStatus(CrashStatus crashStatus, CrashStatusListener listener) {
        BleServiceListener serviceListener = getServiceListener();
        if (serviceListener != null) {
            serviceListener.writeCrashStatus(crashStatus, listener);
        }
    }

    /**
     * Writes the motor thrust factors, one per assist level.
     */
    public static void setThrustFactors(List<Integer> thrustFactors, ThrustFactorListener listener) {
        int[] factors = new int[thrustFactors.size()];
        for (int i = 0; i < factors.length; i++) {
            factors[i] = thrustFactors.get(i);
        }
        BleServiceListener serviceListener = getServiceListener();
        if (serviceListener != null) {
            serviceListener.writeThrustFactors(factors, listener);
        }
    }

    private static BleServiceListener getServiceListener() {
        BleService bleService = BikeConnectionLogic.getInstance().getBleService();
        return bleService != null ? bleService.getServiceListener() : null;
    }
}
