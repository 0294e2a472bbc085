/*
 * Reacts to the confirmation dialog for making the profile private or public, and mirrors the
 * result on a checkbox of the account settings screen. On OK while online it sends an
 * UpdateUserDTO with the privacy flag through PersonalPageLogic.updateProfile. The response
 * listener sets the box to the requested value on success, or reverts it and shows a server error
 * toast on failure. Cancel reverts the box at once, and each change made from code swaps in a
 * fresh listener from AccountSettingsFragment.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import app.util.AppHelpers;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

class PrivateProfileListener implements OkCancelDialog.OkCancelDialogListener {

    final AccountSettingsFragment fragment;
    /**
     * Requested privacy state; the cancel and error paths set the box to its opposite.
     */
    final boolean privateProfile;
    final CompoundButton checkBox;
    PrivateProfileListener(final AccountSettingsFragment fragment, final boolean privateProfile, final CompoundButton checkBox) {
        this.fragment = fragment;
        this.privateProfile = privateProfile;
        this.checkBox = checkBox;
    }

    @Override
    public void onCancelPressed(final OkCancelDialog dialog) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(!privateProfile);
        checkBox.setOnCheckedChangeListener(AccountSettingsFragment.createPrivateProfileListener(fragment));
    }

    @Override
    public void onOkPressed(final OkCancelDialog dialog) {
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            // The request carries the stored user id and API key, the cached user's Facebook id
            // and the new privacy flag.
            final UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(),
                    AppHelpers.getApiKey());
            updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
            updateUserDTO.setPrivateProfile(privateProfile);
            final VolleyResponseListener responseListener = new VolleyResponseListener() {
                @Override
                public void onResponseParsed(String tag, Object responseParsed) {
                    // Success only sets the box to the requested value; no text or cached user
                    // field is updated.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(privateProfile);
                    checkBox.setOnCheckedChangeListener(AccountSettingsFragment.createPrivateProfileListener(fragment));
                }

                @Override
                public void onResponseSuccess(String tag, String response) {

                }

                @Override
                public void onResponseError(String tag, int statusCode) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(!privateProfile);
                    checkBox.setOnCheckedChangeListener(AccountSettingsFragment.createPrivateProfileListener(fragment));
                    if (fragment.getActivity() != null) {
                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                    }
                }
            };
            final PersonalPageLogic logic = new PersonalPageLogic();
            logic.updateProfile(updateUserDTO, false, true, responseListener);
        } else {
            // Offline, nothing is sent and the box is not reverted; the no-network toast needs an
            // attached fragment.
            if (fragment.getActivity() != null) {
                AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            }
        }
    }

}
