package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

/**
 * Reply to the personal page request of the settings screen. The page reaches the screen through
 * the profile listeners of PersonalPageLogic (NewSettingsActivity#onProfileUpdated), and a failed
 * request is made again on the next resume, so the reply itself is not read.
 */
class PersonalPageCallback implements VolleyResponseListener {

    final NewSettingsActivity activity;

    PersonalPageCallback(NewSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String tag, String response) {
    }

    @Override
    public void onResponseParsed(String tag, Object data) {
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
    }
}
