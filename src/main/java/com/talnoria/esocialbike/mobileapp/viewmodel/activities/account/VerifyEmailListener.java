/*
 * Handles the server's check of a new email during registration. Success opens a ConfirmCodeDialog
 * wired to a ConfirmCodeListener, a 412 shows the user-exists dialog, and any other error shows a
 * server-error toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.widget.Toast;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

class VerifyEmailListener implements VolleyResponseListener
{
    /**
     * Kept for ConfirmCodeListener, which uses the email to verify the code and all three values
     * to resend through onRegisterClicked.
     */
    final NewRegisterActivity activity;
    final String email, password;

    VerifyEmailListener(NewRegisterActivity activity, String email, String password)
    {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onResponseParsed(String reqTag, Object data) {

    }

    @Override
    public void onResponseError(String reqTag, int statusCode)
    {
        // HTTP 412 is the only status answered with the user-exists dialog.
        if(statusCode == 412)
        {
            ErrorDialog.newInstance(R.string.register_error_user_exists, activity.getString(R.string.alert_title_error)).show(activity.getSupportFragmentManager(), ErrorDialog.TAG);
        }
        else
        {
            AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResponseSuccess(String reqTag, String id)
    {
        // The reply body is ignored; any success opens a new code dialog.
        ConfirmCodeDialog dialog = ConfirmCodeDialog.newInstance(new ConfirmCodeListener(this));
        dialog.show(activity.getSupportFragmentManager(), ConfirmCodeDialog.TAG);
    }
}
