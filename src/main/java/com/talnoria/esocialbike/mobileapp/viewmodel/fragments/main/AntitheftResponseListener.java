/*
 * Handles the server's reply to a remote antitheft change for the bike screen. The reply is parsed
 * into an array of SecurityBikeInfo. If an entry matches the current bike's Bluetooth name and
 * reports the requested state, the fragment's waiting state ends: the animation stops, the switch
 * is re-enabled, the shared flag is set, the timer is cancelled and the new state is passed to the
 * fragment. Every entry, matched or not, also updates the stored list of bikes in alarm.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.util.AppHelpers;

import android.os.CountDownTimer;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecurityBikeInfo;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;

/**
 * {@link AntitheftResponseListener} is used to handle the responses from the server after the
 * antitheft change is applied.
 */
class AntitheftResponseListener implements VolleyResponseListener {

    private final HomeBikeFragment bikeFragment;
    private final boolean antitheftOn;
    /**
     * Only index 0 is written, set to true once the bike confirms the change; the caller holding
     * the same array sees the write.
     */
    private final boolean[] antitheftFlags;
    /**
     * Cancelled here once the change is confirmed, so it stops counting down after success.
     */
    private final CountDownTimer timer;

    AntitheftResponseListener(HomeBikeFragment bikeFragment, boolean antitheftOn, boolean[] antitheftFlags, CountDownTimer timer){
        this.bikeFragment = bikeFragment;
        this.antitheftOn = antitheftOn;
        this.antitheftFlags = antitheftFlags;
        this.timer = timer;
    }

    @Override
    public void onResponseSuccess(String tag, String response) {
        // Update using the response data
        final SecurityBikeInfo[] responses = AppHelpers.parseJson(response, SecurityBikeInfo[].class);
        for (SecurityBikeInfo resp : responses){
            // Entries for other bikes skip the UI update but still reach the alarm bookkeeping
            // below.
            if(UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().getBtName().equals(resp.getBtName())) {
                // A reported state that differs from the requested one leaves the animation
                // running and the timer counting.
                if (resp.isAntitheftOn() == antitheftOn) {
                    //The change has reached the bike

                    //Stop the animation
                    bikeFragment.waitRemoteAntitheftAnimation.setVisibility(View.GONE);
                    bikeFragment.waitRemoteAntitheftAnimation.cancelAnimation();

                    bikeFragment.antitheftSwitch.setEnabled(true);
                    antitheftFlags[0] = true;

                    //Cancel the timer
                    timer.cancel();
                    //update the antitheft status
                    bikeFragment.onUpdateAntitheftStatus(resp.isAntitheftOn());
                }
            }
            // Runs for every entry in the reply, so the alarm list is refreshed for all bikes
            // returned, not only the current one.
            if (resp.isAlarmOn())
                DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(resp.getBtName());
            else
                DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(resp.getBtName());

        }
    }

    /**
     * Errors are ignored, so the waiting animation and timer are left as they are.
     */
    @Override
    public void onResponseError(String tag, int errorCode) {

    }

    @Override
    public void onResponseParsed(String tag, Object response) {

    }

}
