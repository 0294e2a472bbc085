/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the map versioning. It keeps
 * the library's versioning data in a SKLibraryVersioning (device and OS from android.os.Build,
 * the map version once one is set). There is no map version server, so a check finds no new
 * version; listeners are called on the main looper.
 */
package com.zentatec.ngx.versioning;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

/**
 * Singleton that checks for and applies map versions.
 */
public class SKVersioningManager {

    private static SKVersioningManager instance;

    private final SKLibraryVersioning libraryVersioning =
            new SKLibraryVersioning(null, null, null, null, Build.MODEL, Build.VERSION.RELEASE, null);
    private SKMapVersioningListener mapVersioningListener;

    public static synchronized SKVersioningManager getInstance() {
        if (instance == null) {
            instance = new SKVersioningManager();
        }
        return instance;
    }

    public void setMapVersioningListener(SKMapVersioningListener mapVersioningListener) {
        this.mapVersioningListener = mapVersioningListener;
    }

    /**
     * Checks for a newer map version; with no version server the listener hears
     * onNoNewVersionDetected.
     *
     * @param timeoutSeconds how long the check may take
     */
    public void checkNewVersion(int timeoutSeconds) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mapVersioningListener != null) {
                mapVersioningListener.onNoNewVersionDetected();
            }
        });
    }

    /**
     * Makes version the map version, then tells the listener.
     */
    public void updateMapsVersion(final int version) {
        libraryVersioning.setMapVersion(String.valueOf(version));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mapVersioningListener != null) {
                mapVersioningListener.onMapVersionSet(version);
            }
        });
    }
}
