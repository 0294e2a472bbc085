/*
 * Wraps the default SharedPreferences in a lazily created singleton. with() must run first, and
 * later calls to it do nothing; get() then hands out the instance for typed save and get calls
 * keyed by strings. Every write uses apply(), so memory is updated at once and the disk write
 * happens asynchronously.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide access to the app's default SharedPreferences. get() throws until with() has
 * created the instance.
 */
public class SharedPreferenceManager {

    private static SharedPreferenceManager instance;

    private final SharedPreferences preferences;

    private SharedPreferenceManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void with(Context context) {
        if (instance == null) {
            // Only the first context counts, and the instance keeps the preferences object, not
            // the context.
            instance = new SharedPreferenceManager(context);
        }
    }

    public static SharedPreferenceManager get() {
        if (instance == null) {
            throw new ExceptionInInitializerError("Please first initialize the SharedPreferenceManager");
        }
        return instance;
    }

    public void save(String key, String value) {
        // apply() returns before the write reaches disk, but reads through this instance see the
        // new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void save(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        // The default comes back when the key is missing; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes every value of the app's default preferences.
     */
    public void clear(Context context) {
        // Clears the default preferences through the given context rather than the held instance,
        // so it works even before with() has run.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
