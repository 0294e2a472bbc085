/*
 * Turns the server's bike passport reply into a BikePassportResponse and opens the next screen
 * with it. The caller builds the Intent and hands it in with the activity. onResponseParsed reads
 * the reply as a JSON string, parses it with Gson, stores it under "bikePassportResponse" and
 * starts the activity. onResponseSuccess does nothing, so the screen only opens from the parsed
 * callback. An error only shows a short server-error toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import app.util.AppHelpers;

import android.content.Intent;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.services.rest.response.BikePassportResponse;
import com.google.gson.Gson;

class BikePassportResponseListener implements VolleyResponseListener {

    /**
     * Activity used to launch the intent; intent is the one the caller prepared, filled in here
     * just before launch.
     */
    final BikeDetailsActivity activity;
    final Intent intent;

    BikePassportResponseListener(BikeDetailsActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onResponseSuccess(String tag, String message) {

    }

    @Override
    public void onResponseParsed(String tag, Object data) {
        // data must be the raw JSON string, since it is cast to String before parsing.
        BikePassportResponse response = new Gson().fromJson((String) data, BikePassportResponse.class);
        intent.putExtra("bikePassportResponse", response);
        activity.startActivity(intent);
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
        // No navigation on error, so the user stays on the current screen.
        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
    }
}
