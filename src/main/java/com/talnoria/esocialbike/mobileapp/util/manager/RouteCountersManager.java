package com.talnoria.esocialbike.mobileapp.util.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The counters of the ride being recorded (the session: distance, calories, elapsed time, average
 * speed) and the user's trip and total figures from the server, told to the listeners on
 * notifyListeners.
 */
public final class RouteCountersManager {

    /**
     * Receives the session counters: times in seconds, distances in metres, speeds in km/h (mph
     * for imperial users), calories in kcal. The manager keeps no maximum speed nor cadence, and
     * passes 0 for them.
     */
    public interface RouteCountersManagerListener {
        void onCountersUpdate(double moveTime, double totalTime, double speedAverage, double speedMax,
                              double speedMaxGPS, double cadence, double totalDistance,
                              double totalSpeedAverage, double totalCalories);
    }

    private static RouteCountersManager instance;

    private final List<RouteCountersManagerListener> listeners = new ArrayList<>();

    private double sessionDistance;
    private double sessionCalories;
    private int sessionElapse;
    private double sessionAvgspeed;

    private int tripCalories;
    private int tripDistance;
    private int tripDuration;
    private int totalCalories;
    private int totalDistance;
    private int totalDuration;

    private RouteCountersManager() {
    }

    public static RouteCountersManager getInstance() {
        if (instance == null) {
            instance = new RouteCountersManager();
        }
        return instance;
    }

    /**
     * Sets every counter back to zero; the listeners stay.
     */
    public void resetInstance() {
        resetSession();
        tripCalories = 0;
        tripDistance = 0;
        tripDuration = 0;
        totalCalories = 0;
        totalDistance = 0;
        totalDuration = 0;
    }

    /**
     * Sets the session counters back to zero, for a new ride.
     */
    public void resetSession() {
        sessionDistance = 0;
        sessionCalories = 0;
        sessionElapse = 0;
        sessionAvgspeed = 0;
    }

    public void registerListener(RouteCountersManagerListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(RouteCountersManagerListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        for (RouteCountersManagerListener listener : new ArrayList<>(listeners)) {
            listener.onCountersUpdate(sessionElapse, sessionElapse, sessionAvgspeed, 0, 0, 0,
                    sessionDistance, sessionAvgspeed, sessionCalories);
        }
    }

    /**
     * Adds the metres ridden since the previous position.
     */
    public void notifyDistanceValue(double deltaDistance) {
        sessionDistance += deltaDistance;
    }

    /**
     * Adds the kcal burnt since the previous report.
     */
    public void notifyCaloriesValue(double deltaCalories) {
        sessionCalories += deltaCalories;
    }

    /**
     * Sets the elapsed time of the session, in seconds.
     */
    public void notifyElapseValue(int elapsedSeconds) {
        sessionElapse = elapsedSeconds;
    }

    public double getSessionDistance() {
        return sessionDistance;
    }

    public double getSessionCalories() {
        return sessionCalories;
    }

    public double getSessionAvgspeed() {
        return sessionAvgspeed;
    }

    public void setSessionAvgspeed(double sessionAvgspeed) {
        this.sessionAvgspeed = sessionAvgspeed;
    }

    public void setTripCalories(int tripCalories) {
        this.tripCalories = tripCalories;
    }

    public void setTripDistance(int tripDistance) {
        this.tripDistance = tripDistance;
    }

    public void setTripDuration(int tripDuration) {
        this.tripDuration = tripDuration;
    }

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }
}
