package com.talnoria.esocialbike.mobileapp.start;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device has Google Play services, as the phones the app runs on do (robolectric.properties). */
@Implements(GoogleApiAvailability.class)
public class PlayServicesOnTheDevice {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
