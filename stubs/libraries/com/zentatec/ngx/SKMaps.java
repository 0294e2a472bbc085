/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the library's entry point.
 * Initialising records the map resources folder under the app's files folder and calls the
 * listener on the main looper; no map data is loaded or rendered.
 */
package com.zentatec.ngx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Singleton that initialises the map library.
 */
public class SKMaps {

    private static SKMaps instance;

    private final SKMapsInitSettings mapInitSettings = new SKMapsInitSettings();
    private boolean initialized;
    private boolean updateToLatestSDKVersion;

    public static synchronized SKMaps getInstance() {
        if (instance == null) {
            instance = new SKMaps();
        }
        return instance;
    }

    /**
     * Initialises the library, then calls onLibraryInitialized(true) on the main looper; if it was
     * initialised before, calls onLibraryAlreadyInitialized instead.
     */
    public void initializeSKMaps(Context context, final SKMapsInitializationListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (initialized) {
            mainHandler.post(listener::onLibraryAlreadyInitialized);
            return;
        }
        mapInitSettings.setMapResourcesPath(context.getFilesDir().getPath() + "/SKMaps/");
        initialized = true;
        mainHandler.post(() -> listener.onLibraryInitialized(true));
    }

    public boolean isSKMapsInitialized() {
        return initialized;
    }

    public SKMapsInitSettings getMapInitSettings() {
        return mapInitSettings;
    }

    /**
     * Kept only: the stand-in has no SDK updates to apply.
     */
    public void setUpdateToLatestSDKVersion(boolean updateToLatestSDKVersion) {
        this.updateToLatestSDKVersion = updateToLatestSDKVersion;
    }
}
