package com.talnoria.esocialbike.mobileapp.model.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.HashSet;
import java.util.Set;

/**
 * The bike states kept across app starts, in the "diagnostic" preferences: the bikes in alarm (by
 * Bluetooth name), whether the diagnostic data were sent and for which battery, the last crash
 * received from a followed rider.
 */
public class DiagnosticDataPreferences {

    private static final String BIKES_IN_ALARM = "BIKES_IN_ALARM";
    private static final String NOTIFY_BIKE_IN_ALARM = "NOTIFY_BIKE_IN_ALARM";
    private static final String DIAGNOSTIC_DATA_SENT = "DIAGNOSTIC_DATA_SENT";
    private static final String BATTERY_SERIAL_NUMBER = "BATTERY_SERIAL_NUMBER";
    private static final String BIKE_CRASH_RECEIVED = "BIKE_CRASH_RECEIVED";

    private static DiagnosticDataPreferences instance;

    private final SharedPreferences preferences;

    private DiagnosticDataPreferences(Context context) {
        preferences = context.getSharedPreferences(SharedPreferencesKey.PREFERENCE_DIAGNOSTIC, Context.MODE_PRIVATE);
    }

    public static DiagnosticDataPreferences get() {
        if (instance == null) {
            instance = new DiagnosticDataPreferences(ApplicationSingleton.getApplication());
        }
        return instance;
    }

    private Set<String> getBikesInAlarm() {
        // A copy: the set that SharedPreferences returns must not be changed.
        return new HashSet<>(preferences.getStringSet(BIKES_IN_ALARM, new HashSet<>()));
    }

    public void addBikeToListOfBikesInAlarm(String btName) {
        Set<String> bikes = getBikesInAlarm();
        bikes.add(btName);
        preferences.edit().putStringSet(BIKES_IN_ALARM, bikes).apply();
    }

    public void removeBikeFromListOfBikesInAlarm(String btName) {
        Set<String> bikes = getBikesInAlarm();
        bikes.remove(btName);
        preferences.edit().putStringSet(BIKES_IN_ALARM, bikes).apply();
    }

    public boolean containsBikeInListOfBikesInAlarm(String btName) {
        return getBikesInAlarm().contains(btName);
    }

    public boolean isABikeInAlarm() {
        return !getBikesInAlarm().isEmpty();
    }

    public void setNotifyBikeInAlarm(boolean notify) {
        preferences.edit().putBoolean(NOTIFY_BIKE_IN_ALARM, notify).apply();
    }

    public boolean getDiagnosticDataSent() {
        return preferences.getBoolean(DIAGNOSTIC_DATA_SENT, false);
    }

    public void setDiagnosticDataSent(boolean sent) {
        preferences.edit().putBoolean(DIAGNOSTIC_DATA_SENT, sent).apply();
    }

    /**
     * @return the serial number of the battery whose data were sent, null when none
     */
    public String getBatterySerialNumber() {
        return preferences.getString(BATTERY_SERIAL_NUMBER, null);
    }

    public void setBatterySerialNumberSaved(String batterySerialNumber) {
        preferences.edit().putString(BATTERY_SERIAL_NUMBER, batterySerialNumber).apply();
    }

    /**
     * @return the crash received from a followed rider and not yet shown, null when none
     */
    public String getBikeCrashReceived() {
        return preferences.getString(BIKE_CRASH_RECEIVED, null);
    }

    public void setBikeCrashReceived(String crash) {
        preferences.edit().putString(BIKE_CRASH_RECEIVED, crash).apply();
    }

    /**
     * Forgets everything, as at logout.
     */
    public void clearPreferences() {
        preferences.edit().clear().apply();
    }
}
