/*
 * Stand-in for the measurement (analytics) service's internal logger, which no registry serves under this
 * name: it writes each message to the Android log at the level asked for.
 */
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzfl {

    private static final String TAG = "Measurement";

    public Levels zzat() {
        return new Levels();
    }

    public static class Levels {
        public Level zzb() {
            return new Level(Log.DEBUG);
        }

        public Level zze() {
            return new Level(Log.ERROR);
        }

        public Level zzk() {
            return new Level(Log.INFO);
        }
    }

    public static class Level {
        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public void zza(String message) {
            Log.println(priority, TAG, message);
        }
    }
}
