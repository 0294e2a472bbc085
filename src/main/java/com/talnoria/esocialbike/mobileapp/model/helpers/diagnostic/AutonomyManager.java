package com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic;

import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The distance the battery still allows (the autonomy): the battery's runtime to empty at the
 * rider's average moving speed, or the reach calculated for the user. Told to the listeners in
 * metres; -1 means unknown.
 */
public class AutonomyManager {

    private static AutonomyManager instance;

    /** Hours the battery still lasts, null until read. */
    private Float runtimeToEmpty;
    private double speedSum;
    private int speedSamples;
    /** Kilometres, -1 when unknown. */
    private double autonomy = -1;
    private final List<OnAutonomyChangedListener> listeners = new ArrayList<>();

    private AutonomyManager() {
    }

    public static AutonomyManager getInstance() {
        if (instance == null) {
            instance = new AutonomyManager();
        }
        return instance;
    }

    /**
     * Adds the listener and tells every listener the current autonomy at once.
     */
    public void addOnAutonomyChangedListener(OnAutonomyChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        notifyListeners();
    }

    public void removeOnAutonomyChangedListener(OnAutonomyChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * @param runtimeToEmpty the hours the battery still lasts
     */
    public void reportRuntimeToEmptyReceived(float runtimeToEmpty) {
        this.runtimeToEmpty = runtimeToEmpty;
        computeAutonomy();
    }

    /**
     * @param speed a speed of the rider, in m/s; only moving speeds count
     */
    public void reportNewSpeedAvailable(double speed) {
        if (speed > 0) {
            speedSum += speed;
            speedSamples++;
        }
    }

    /**
     * A new battery current was read: the autonomy is worked out again and told.
     */
    public void reportNewCurrentReceived() {
        computeAutonomy();
    }

    /**
     * Sets the autonomy to the reach calculated for the user, in kilometres.
     */
    public void reportNewAutonomyValue(double autonomy) {
        this.autonomy = autonomy;
        notifyListeners();
    }

    /**
     * @return the autonomy in kilometres, -1 when unknown
     */
    public double getAutonomy() {
        return autonomy;
    }

    /**
     * @return the hours the battery still lasts, null when not read
     */
    public Float getRuntimeToEmpty() {
        return runtimeToEmpty;
    }

    /**
     * Forgets the readings, as for another bike; the listeners are told and stay.
     */
    public void resetInstance() {
        runtimeToEmpty = null;
        speedSum = 0;
        speedSamples = 0;
        autonomy = -1;
        notifyListeners();
    }

    private void computeAutonomy() {
        if (runtimeToEmpty != null && speedSamples > 0) {
            // m/s to km/h
            double averageSpeed = speedSum / speedSamples * 3.6;
            autonomy = runtimeToEmpty * averageSpeed;
        }
        notifyListeners();
    }

    private void notifyListeners() {
        for (OnAutonomyChangedListener listener : new ArrayList<>(listeners)) {
            if (autonomy != -1) {
                listener.onAutonomyChanged((int) (autonomy * 1000));
            } else {
                listener.onAutonomyCalculationFailed();
            }
        }
    }
}
