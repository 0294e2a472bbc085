/*
 * Handles the reply to the reach-calculation request. When the reply is parsed, it reads the
 * calculated range from the JSON, shows it in a dialog in the user's distance unit, and passes the
 * same number to AutonomyManager. On an error it shows a server-error toast. The raw success
 * callback is empty, so all the work happens in onResponseParsed.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.services.rest.response.CalculateReachResponse;
import com.google.gson.Gson;

/**
 * Volley listener for the calculate reach web service response.<br>
 */
class CalculateReachResponseListener implements VolleyResponseListener {

    /**
     * The activity the dialog is built on, and whose resources supply the strings and the button
     * color.
     */
    final CalculateReachActivity activity;

    /**
     * <p>Constructor that requires an {@link Activity}.</p>
     *
     * @param activity {@link Activity}.
     */
    CalculateReachResponseListener(CalculateReachActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String response, String entityTag) {
        // Do nothing for this use case.
    }

    @Override
    public void onResponseError(String errorMessage, int httpStatus) {
        AppHelpers.showToast(R.string.alert_server_error, 0);
    }

    @Override
    public void onResponseParsed(String entityTag, Object entity) {
        Gson gson = new Gson();
        // The entity must be the raw JSON text, because it is cast to String before Gson maps it
        // to CalculateReachResponse.
        CalculateReachResponse calculateReachResponse = gson.fromJson((String) entity, CalculateReachResponse.class);
        // intValue truncates the range toward zero before it is widened back to double, so a range
        // of 42.7 becomes 42 before any unit conversion.
        double distanceUserEntered = Double.valueOf(calculateReachResponse.getCalculatedRange()).intValue();
        if (!AppHelpers.isMetricUnits()) {
            distanceUserEntered = DistanceHelper.fromKmToMiles(distanceUserEntered);
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(this.activity.getApplicationContext().getString(R.string.calculate_reach))
                .setMessage(String.format(
                        (AppHelpers.isMetricUnits()) ? activity.getString(R.string.calculated_reach_km) : activity.getString(R.string.calculated_reach_mi),
                        distanceUserEntered))
                .setPositiveButton(android.R.string.yes, DismissOnClickListener.INSTANCE)
                .create();

        // The positive button is colored in onShow because the dialog's buttons are only set up
        // once it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(activity.getResources().getColor(R.color.color_esb_blue));
            }
        });

        dialog.show();

        // The reported value is the one shown in the dialog, so it is in miles when the app is not
        // set to metric units.
        AutonomyManager.getInstance().reportNewAutonomyValue(distanceUserEntered);
    }
}
