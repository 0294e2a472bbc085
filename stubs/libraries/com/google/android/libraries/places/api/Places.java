/*
 * Stand-in for the Places SDK's entry point, com.google.android.libraries.places (no registry
 * serves it): the clients it makes ask the app's backend for places instead of Google. The
 * backend's base URL is the key serverPath_produzione of the app's asset server_path.properties.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Initialises the Places SDK and makes its clients.
 */
public final class Places {

    private static final String SERVER_PATH_ASSET = "server_path.properties";
    private static final String SERVER_PATH_KEY = "serverPath_produzione";

    private static String apiKey;

    private Places() {
    }

    /**
     * Keeps the API key; the backend asks for none.
     */
    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    /**
     * A client that sends its requests to the backend named in the app's assets.
     *
     * @throws UncheckedIOException if the asset cannot be read
     */
    public static PlacesClient createClient(Context context) {
        Properties serverPaths = new Properties();
        try (InputStream in = context.getAssets().open(SERVER_PATH_ASSET)) {
            serverPaths.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new PlacesClient(serverPaths.getProperty(SERVER_PATH_KEY));
    }
}
