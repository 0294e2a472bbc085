/*
 * Estimates the calories a rider burns during a ride and reports power figures to registered
 * listeners. Speed and location reports go through updateSpeedState, which counts riding time and
 * collects speed samples, but only while a bike is connected over Bluetooth. Power reports, with
 * or without torque data, derive motor, total and cyclist power. The cyclist power over the
 * counted time is turned into kcal and added to a running total stored per user under
 * "DELTA_KCAL_" plus the user id. getDeltakCal hands out that pending total, and
 * onDeltaCommunicationSuccess subtracts it once it has been sent.
 */
package com.talnoria.esocialbike.mobileapp.util.manager;

import app.util.AppHelpers;

import android.location.Location;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.zentatec.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.List;

public class CaloriesManager {

    private static CaloriesManager instance;

    /**
     * Every listener here is notified on each power report and whenever a new listener registers.
     */
    private List<CaloriesManagerListener> listeners;
    private Location lastLocation;
    private Location firstLocation;
    //motor power in W/s
    private double motorPower;
    //cyclist power in W/s
    private double cyclistPower;

    /**
     * The last total power: either the physical model's result or motor power plus cyclist power,
     * depending on which report produced it.
     */
    private double totalPower;

    //total
    private Float deltaKcal;
    /**
     * The value that getDeltakCal last returned, which is subtracted once sending it succeeds.
     */
    private Float lastDeltaBase;

    /**
     * Milliseconds of movement counted since the last calorie accumulation.
     */
    private Long activeTime = 0L;
    /**
     * Time of the last moving sample; null or 0 means the interval is paused.
     */
    private Long lastUpdateTime;
    private double currentSpeed;
    /**
     * Speeds in m/s gathered since the last accumulation; they are averaged for the power model
     * and cleared each time calories accumulate.
     */
    private List<Double> speedSamples = new ArrayList<>();

    private CaloriesManager() {
        listeners = new ArrayList<>();
        // With no logged-in user, deltaKcal stays null until resetInstance loads it.
        if (UserSingleton.get().getUser() != null)
            deltaKcal = SharedPreferenceManager.get().getFloat(AppHelpers.newBuilderFrom("DELTA_KCAL_").append(UserSingleton.get().getUser().getUserId()).toString(), 0f);
    }

    /**
     * Arithmetic mean, or 0 for an empty list; for example, samples of 4 and 6 give 5.
     */
    private double averageSpeed(List<Double> data) {
        double sum = 0;
        if (!data.isEmpty()) {
            for (double element : data) {
                sum += element;
            }
            return sum / data.size();
        }
        return sum;
    }

    private void accumulateCalories(double lastPower) {
        // Negative power, such as when the motor supplies more than the model's total, adds
        // nothing and discards the counted time.
        if (lastPower < 0) {
            activeTime = 0L;
            return;
        }
        // When no time has been counted and at most one sample exists, a 12-second interval is
        // assumed.
        if (activeTime == 0 && speedSamples.size() <= 1) {
            activeTime = 12000L;
        }
        // Long division truncates to whole seconds. For example, 100 W over 12 s is 1200 J, and
        // 1200 / 4186 gives about 0.287 kcal.
        final double time = activeTime / 1000;
        //convert to kcal
        float deltaUpdate = (float) ((lastPower * time) / 4186);

        deltaKcal += deltaUpdate;
        if (deltaKcal.floatValue() != Float.NaN)
            SharedPreferenceManager.get().save(AppHelpers.newBuilderFrom("DELTA_KCAL_").append(UserSingleton.get().getUser().getUserId()).toString(), deltaKcal.floatValue());
        activeTime = 0L;
        speedSamples.clear();
        for (CaloriesManagerListener listener : listeners) {
            listener.onCaloriesUpdate(deltaUpdate, deltaKcal.doubleValue());
        }
    }

    /**
     * Gives a speed-dependent factor from piecewise polynomials over km/h, scaled by 0.01. For
     * example, 3 m/s is 10.8 km/h and falls in the second band: 8.5407 × 10.8 − 0.2963 × 116.64 −
     * 8.1963 ≈ 49.48, which gives about 0.495. Speeds of 0 or less, or of 26.5 km/h or more, give
     * 0.
     */
    private double computeCoefficient() {
        double coefficient = 0f;

        //convert to km/h
        final double speedKmH = currentSpeed * 3.6;

        if ((speedKmH > 0) && (speedKmH <= 5)) {
            coefficient = 0.0587 + (-0.3243 * Math.pow(speedKmH, 2)) + (7.0023 * speedKmH);
        } else if ((speedKmH > 5) && (speedKmH <= 11)) {
            coefficient = 8.5407 * speedKmH + (-0.2963 * Math.pow(speedKmH, 2)) - 8.1963;
        } else if ((speedKmH > 11) && (speedKmH <= 17.5)) {
            coefficient = 6.1715 * speedKmH + (-0.0869 * Math.pow(speedKmH, 2)) - 7.4043;
        } else if ((speedKmH > 17.5) && (speedKmH < 26.5)) {
            coefficient = -0.00690795 * Math.pow(speedKmH, 5) + 0.685295 * Math.pow(speedKmH, 4) - 27.1777 * Math.pow(speedKmH, 3)
                    + 538.416 * Math.pow(speedKmH, 2) - 5324.31 * speedKmH + 21080.3;
        }
        return coefficient * 0.01;
    }

    /**
     * currentSpeed is always updated, but time and samples are counted only while the bike is
     * connected. With includeComputing set, movement starts at 0.56 m/s (about 2 km/h); otherwise
     * any positive speed counts.
     */
    private void updateSpeedState(boolean includeComputing, double speed, Location location) {
        //Compatibility with old method
        currentSpeed = speed;

        //Compute only if connected
        if (BTConnectionManager.isBikeConnected()) {
            // minimum speed when computing is requested
            if ((includeComputing && speed >= 0.56f) ||
                    (!includeComputing && speed > 0)) {
                // puo avere senso calcolare il delta dall'ultimo timestamp o e' fuorviante???
                final long currentTimestamp = System.currentTimeMillis();
                // The gap since the previous moving sample is added to the counted time; the first
                // sample after a pause only sets the timestamp.
                if ((lastUpdateTime != null && lastUpdateTime != 0)) {
                    activeTime += (currentTimestamp - lastUpdateTime);
                }
                lastUpdateTime = currentTimestamp;
                speedSamples.add(speed);
                currentSpeed = speed;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (location != null) {
                        if (location.getVerticalAccuracyMeters() > 25) {
                            this.lastLocation = location;
                            if (firstLocation == null)
                                firstLocation = location;
                        }
                    }
                } else {
                    this.lastLocation = location;
                    if (firstLocation == null)
                        firstLocation = location;
                }

            } else {
                //Sync
                if ((lastUpdateTime != null && lastUpdateTime != 0)) {
                    // Time up to the moment movement stops is counted once, and the 0 marks the
                    // interval as paused so the next moving sample starts a fresh gap.
                    activeTime += (System.currentTimeMillis() - lastUpdateTime);
                    lastUpdateTime = 0L;
                }
            }
        }
    }

    public static CaloriesManager get() {
        if (instance == null) {
            instance = new CaloriesManager();
        }
        return instance;
    }

    /**
     * Returns the pending kcal only when it is above 0, otherwise null, but it records the value
     * as lastDeltaBase in either case when it is not null.
     */
    public Float getDeltakCal() {
        Float result = deltaKcal;
        if (deltaKcal != null) {
            lastDeltaBase = deltaKcal;
        } else {
            result = null;
        }
        if (result != null && result > 0)
            return result;
        else return null;
    }

    public double getLastCyclistPower() {
        return cyclistPower;
    }

    public double getLastMotorPower() {
        return motorPower;
    }

    /**
     * used to subtract the last returned delta kcal once it has been sent
     */
    public void onDeltaCommunicationSuccess() {
        if (lastDeltaBase != null) {
            // Only the handed-out amount is removed, so kcal accrued in the meantime stay; for
            // example, 5.0 handed out plus 0.3 accrued leaves 0.3.
            deltaKcal -= lastDeltaBase;
            SharedPreferenceManager.get().save(AppHelpers.newBuilderFrom("DELTA_KCAL_").append(UserSingleton.get().getUser().getUserId()).toString(), deltaKcal.floatValue());
        }
    }

    public void registerListener(CaloriesManagerListener listener) {
        if (listeners == null)
            return;

        listeners.add(listener);
        // Every registered listener gets the current values, not just the new one.
        for (CaloriesManagerListener listener1 : listeners) {
            //Update funcionality for tabs
            listener1.onUpdateCaloriesData(motorPower, totalPower, cyclistPower, averageSpeed(speedSamples));
        }
    }

    public void reportNewLocation(boolean includeComputing, SKPosition position) {
        //Compatibility with new model data

        final Location location = new Location("mock");
        location.setSpeed((float) position.getSpeed());
        location.setLatitude(position.getCoordinate().getLatitude());
        location.setLongitude(position.getCoordinate().getLongitude());
        location.setAltitude(position.getAltitude());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.setVerticalAccuracyMeters((float)position.getVerticalAccuracy());
        }

        updateSpeedState(includeComputing, position.getSpeed(), location);
    }

    public void reportNewNonTorqueValues(double rawCoefficient, double slope) {
        // With no weight set or no movement, listeners get zeros and nothing accumulates.
        if (UserSingleton.get().getUser().getWeight() == null || !(currentSpeed > 0)) {
            for (CaloriesManagerListener listener : listeners) {
                //Update functionality for tabs
                listener.onUpdateCaloriesData(0, 0, 0, averageSpeed(speedSamples));
            }
            return;
        }
        final double coefficient = computeCoefficient();
        // The motor share grows with the absolute slope and the speed factor.
        motorPower = Math.abs(slope) * rawCoefficient * coefficient;

        double corrector = 0.8;
        final double W_r = 0.01;
        //corrector for motion
        final double cDA_sImq = 0.3;
        //gravity acceleration
        final double G = 9.80665;
        //speed in m/s
        final double V = averageSpeed(speedSamples);
        //user weight plus 30
        final double M_mid = UserSingleton.get().getUser().getWeight() + 30.0;
        //overall power
        totalPower = ((M_mid * G * W_r + cDA_sImq * Math.pow(V, 2)) * V) / corrector;
        //total power after subtraction of the motor power
        cyclistPower = totalPower - motorPower;
        accumulateCalories(cyclistPower);

        for (CaloriesManagerListener listener : listeners) {
            //Update functionality for tabs
            listener.onUpdateCaloriesData(motorPower, totalPower, cyclistPower, averageSpeed(speedSamples));
        }
    }

    public void reportNewSpeed(double speed) {
        // Having no location and includeComputing false, any positive speed counts as movement
        // here.
        updateSpeedState(false, speed, null);
    }

    public void reportNewTorqueValues(double rawCoefficient, double torque, double power, double slope) {
        if (!(currentSpeed > 0)) {
            for (CaloriesManagerListener listener : listeners) {
                //Update functionality for tabs
                listener.onRPMUpdate(power);
                listener.onUpdateCaloriesData(0, 0, 0, averageSpeed(speedSamples));
            }
            return;
        }

        final double coefficient = computeCoefficient();
        // Cyclist power is slope taken as a percentage of power; for example, 50 and 200 W give
        // 100 W.
        cyclistPower = slope / 100 * power;
        motorPower = Math.abs(torque) * rawCoefficient * coefficient;
        accumulateCalories(cyclistPower);
        totalPower = motorPower + cyclistPower;

        for (CaloriesManagerListener listener : listeners) {
            //Update functionality for tabs
            listener.onRPMUpdate(power);
            listener.onUpdateCaloriesData(motorPower, totalPower, cyclistPower, averageSpeed(speedSamples));
        }
    }

    /**
     * Clears the ride's timing, samples and locations and reloads the stored pending kcal;
     * listeners and the last power values are kept.
     */
    public void resetInstance() {
        lastDeltaBase = null;
        activeTime = 0L;
        lastUpdateTime = null;
        //Restore last delta kcal
        deltaKcal = SharedPreferenceManager.get().getFloat(AppHelpers.newBuilderFrom("DELTA_KCAL_").append(UserSingleton.get().getUser().getUserId()).toString(), 0f);
        speedSamples = new ArrayList<>();
        firstLocation = null;
        lastLocation = null;
    }

    public void setLastCyclistPower(double lastPower) {
        this.cyclistPower = lastPower;
    }

    public void setLastMotorPower(double lastTorque) {
        this.motorPower = lastTorque;
    }

    public void unregisterListener(CaloriesManagerListener listener) {
        if (listeners == null)
            return;

        listeners.remove(listener);
    }

    public void reportNewLocation(boolean includeComputing, Location location) {
        updateSpeedState(includeComputing, location.getSpeed(), location);
    }

    public interface CaloriesManagerListener {
        void onUpdateCaloriesData(double motorPower, double totalPower, double cyclistPower, double averageSpeed);

        void onRPMUpdate(double rpm);

        void onCaloriesUpdate(double deltaCalories, Double totalCalories);

    }


}
