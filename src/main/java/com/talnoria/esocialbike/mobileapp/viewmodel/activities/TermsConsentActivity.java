/*
 * Shows the privacy terms fragment and collects two consent flags. EXTRA_FOR_UPDATE sets both the
 * fragment's mode and whether back navigation is allowed. On confirm while online, the flags are
 * written to the cached user and sent as a profile update. The result is returned to the caller
 * and the activity finishes without waiting for the server. The class also registers itself for
 * tracker events and tints the toolbar while an alarm is active.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.TermsConsentFragment;

import app.util.AppHelpers;

public class TermsConsentActivity extends SingleFragmentActivity implements TermsConsentFragment.TermsConsentFragmentListener, BaseActivity.OnDispatchActivityEventListener {
    /**
     * The extra is read as a boolean that defaults to false when absent.
     */
    public static final String EXTRA_FOR_UPDATE = "EXTRA_FOR_UPDATE";
    /**
     * The result extras carry the two flags from onConfirm: EXTRA_COMMUNICATION holds term1 and
     * EXTRA_COMMUNICATION_PARTNER holds term2.
     */
    public static final String EXTRA_COMMUNICATION = "EXTRA_COMMUNICATION";
    public static final String EXTRA_COMMUNICATION_PARTNER = "EXTRA_COMMUNICATION_PARTNER";

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Returning itself routes dispatched tracker events to onDispatchTrackerEvent below.
        return this;
    }

    @Override
    protected Fragment createFragment(final int i) {
        // The item id is ignored; only the update flag shapes the fragment.
        return TermsConsentFragment.newInstance(getIntent().getBooleanExtra(EXTRA_FOR_UPDATE, false));
    }

    @Override
    protected String getFragmentTag(final int i) {
        return TermsConsentFragment.TAG;
    }

    @Override
    public void onBackPressed() {
        // going back is only allowed when the terms are shown for an update
        if(getIntent().getBooleanExtra(EXTRA_FOR_UPDATE, false)){
            // Without the update flag, back presses are swallowed, so the only way out is
            // confirming.
            super.onBackPressed();
        }
    }

    @Override
    public void onConfirm(final boolean term1, final boolean term2) {

        // When offline no flags are stored or returned; a toast is shown and the activity stays
        // open.
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            // The server update is skipped if there is no cached user or id, but the result below
            // is still returned.
            if(UserSingleton.get().getUser() != null && AppHelpers.getUserId() != null) {
                // The singleton is updated first, and the DTO then reads the flags back from it,
                // so local and sent values match.
                UserSingleton.get().getUser().setPrivacyPolicyFlag1(term1);
                UserSingleton.get().getUser().setPrivacyPolicyFlag2(term2);

                // The DTO is keyed by user id and API key and carries the Facebook id along with
                // both flags.
                UpdateUserDTO updateUserDto = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getApiKey());
                updateUserDto.setFbId(UserSingleton.get().getUser().getFbId());
                updateUserDto.setPrivacyPolicyFlag1(UserSingleton.get().getUser().getPrivacyPolicyFlag1());
                updateUserDto.setPrivacyPolicyFlag2(UserSingleton.get().getUser().getPrivacyPolicyFlag2());

                // All three callbacks are empty, so a failed update is neither reported nor
                // retried, and the local flags stay changed.
                new PersonalPageLogic().updateProfile(updateUserDto, false, new VolleyResponseListener() {


                    @Override
                    public void onResponseSuccess(final String response, final String interfaceKey) {

                    }

                    @Override
                    public void onResponseParsed(final String response, final Object typedResponse) {

                    }

                    @Override
                    public void onResponseError(final String message, final int responseCode) {

                    }
                });
            }

            // The launching intent is reused as result data, so the caller gets back its own
            // extras plus the two flags.
            Intent intent = getIntent();
            intent.putExtra(TermsConsentActivity.EXTRA_COMMUNICATION, term1);
            intent.putExtra(TermsConsentActivity.EXTRA_COMMUNICATION_PARTNER, term2);
            setResult(RESULT_OK, intent);
            // Finishing here happens right after the request is queued, before any response.
            finish();
        }else{
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so it replaces the default app title set there.
        setToolbarTitle(getString(R.string.privacy_and_terms));
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        // ALARM and NOT_IN_ALARM switch sound and toolbar background on or off; any other state
        // leaves both unchanged.
        if (trackerState == TrackerState.ALARM) {
            tintLayoutForAlarm(true);
        } else if (trackerState == TrackerState.NOT_IN_ALARM) {
            tintLayoutForAlarm(false);
        }
    }
}
