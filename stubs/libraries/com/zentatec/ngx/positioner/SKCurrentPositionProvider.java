/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the position provider. It
 * listens to Android's LocationManager (GPS, network and fused providers, as asked) on the main
 * looper and hands each location, as a SKPosition, to its listener.
 */
package com.zentatec.ngx.positioner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

/**
 * Provides the device's positions to a {@link SKCurrentPositionListener}.
 */
public class SKCurrentPositionProvider implements LocationListener {

    private final Context context;
    private SKCurrentPositionListener currentPositionListener;

    public SKCurrentPositionProvider(Context context) {
        this.context = context;
    }

    public void setCurrentPositionListener(SKCurrentPositionListener currentPositionListener) {
        this.currentPositionListener = currentPositionListener;
    }

    /**
     * Starts listening to the device's GPS, network and fused location providers, each when asked
     * and present. Nothing is requested without a location permission.
     */
    public void requestLocationUpdates(boolean gpsUpdates, boolean networkUpdates, boolean fusedUpdates) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        if (gpsUpdates && providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        }
        if (networkUpdates && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        }
        if (fusedUpdates && providers.contains(LocationManager.FUSED_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        }
    }

    public void stopLocationUpdates() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (currentPositionListener != null) {
            currentPositionListener.onCurrentPositionUpdate(new SKPosition(location));
        }
    }
}
