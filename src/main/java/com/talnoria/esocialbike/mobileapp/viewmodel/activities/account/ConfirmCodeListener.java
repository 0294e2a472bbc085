/*
 * Handles the code-entry dialog for email registration: a confirmed code is sent with the stored
 * email for server verification, and a resend request restarts registration on the owning
 * activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.widget.Toast;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;

class ConfirmCodeListener implements ConfirmCodeDialog.ConfirmCodeDialogListener
{
    /**
     * Supplies the email, password and activity that both callbacks use.
     */
    final VerifyEmailListener verifyEmailListener;

    ConfirmCodeListener(VerifyEmailListener l)
    {
        verifyEmailListener = l;
    }

    @Override
    public void onConfirm(String code, ConfirmCodeDialog dialog)
    {
        // Without connectivity only a toast is shown, and the dialog stays open.
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
        {
            UserLogic userLogic = new UserLogic();
            userLogic.verifyConfirm(verifyEmailListener.email, code, new VerifyConfirmListener(this, dialog));
        }
        else
        {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSendAgain()
    {
        // Re-running onRegisterClicked repeats the email verification, and its success opens a
        // fresh code dialog.
        verifyEmailListener.activity.onRegisterClicked(verifyEmailListener.email, verifyEmailListener.password);
    }
}
