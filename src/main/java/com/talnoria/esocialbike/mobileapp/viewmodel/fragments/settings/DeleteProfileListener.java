/*
 * Reacts to the answer of a confirmation dialog about scheduling or cancelling account deletion,
 * keeping a checkbox on the account settings screen in step with the server. Cancel puts the box
 * back. OK sends an UpdateUserDTO through PersonalPageLogic when online, and the nested response
 * listener either confirms the new state and rewrites the fragment's deletion text, or reverts the
 * box and shows a server error toast. Whenever the box is changed from code, its listener is
 * removed first and a fresh one from AccountSettingsFragment is attached afterwards.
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
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import java.util.Calendar;

class DeleteProfileListener implements OkCancelDialog.OkCancelDialogListener {

    final AccountSettingsFragment fragment;
    /**
     * The state the user asked for: true schedules deletion and false cancels it; the cancel and
     * error paths set the box to the opposite value.
     */
    final boolean deleteRequested;
    final CompoundButton checkBox;
    DeleteProfileListener(final AccountSettingsFragment fragment,
                          final boolean deleteRequested,
                          final CompoundButton checkBox) {
        this.fragment = fragment;
        this.deleteRequested = deleteRequested;
        this.checkBox = checkBox;
    }

    @Override
    public void onCancelPressed(final OkCancelDialog dialog) {
        // Detaching the listener first keeps this setChecked call from being handled as a new user
        // toggle.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(!deleteRequested);
        checkBox.setOnCheckedChangeListener(AccountSettingsFragment.createDeleteAccountListener(fragment));
    }

    @Override
    public void onOkPressed(final OkCancelDialog dialog) {
        // Offline, no request is sent and the box is not reverted; the toast is shown only while
        // the fragment is attached.
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            final UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(),
                    AppHelpers.getApiKey());
            updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
            updateUserDTO.setDeleteUser(deleteRequested);
            final VolleyResponseListener responseListener = new VolleyResponseListener() {
                @Override
                public void onResponseParsed(String tag, Object responseParsed) {
                    // Once the fragment has left its activity, nothing is updated: not the
                    // checkbox, not the text and not the cached user's timestamp.
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(deleteRequested);
                    final String deletionDate;
                    if (deleteRequested) {
                        // The shown date is computed on the device as today plus seven days;
                        // Calendar.add rolls over month ends, so day 28 of a 30-day month gives
                        // day 5 of the next month.
                        final Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DAY_OF_MONTH, 7);
                        deletionDate = FormatUtils.formatDate(cal.getTime(), fragment.getActivity());
                    } else {
                        deletionDate = "";
                    }
                    final String deletionText;
                    deletionText = deleteRequested
                            ? String.format(fragment.getString(R.string.deletion_requested), deletionDate)
                            : fragment.getString(R.string.deletion_not_requested);
                    fragment.deleteAccountText.setText(deletionText);
                    checkBox.setOnCheckedChangeListener(AccountSettingsFragment.createDeleteAccountListener(fragment));

                    if (!deleteRequested) {
                        // Only a cancellation touches the cached user, clearing its deletion
                        // request timestamp; a new request leaves the timestamp unchanged here.
                        UserSingleton.get().getUser().setDeleteUserRequestTimestamp(null);
                    }
                }

                @Override
                public void onResponseSuccess(String tag, String response) {

                }

                @Override
                public void onResponseError(String tag, int statusCode) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(!deleteRequested);
                    checkBox.setOnCheckedChangeListener(AccountSettingsFragment.createDeleteAccountListener(fragment));
                    if (fragment.getActivity() != null) {
                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                    }

                }
            };
            final PersonalPageLogic logic = new PersonalPageLogic();
            logic.deleteProfile(updateUserDTO, true, responseListener);
        } else {
            if (fragment.getActivity() != null) {
                AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            }
        }
    }

}
