/*
 * Receives the server's answer to a submitted confirmation code. If the reply's JSON has a true
 * "status", the code dialog closes and TermsConsentActivity is started for result on the register
 * activity with request code 5. NewRegisterActivity.onActivityResult continues the flow from
 * there. Any other answer leaves the dialog open for another try.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import app.util.AppHelpers;

import android.content.Intent;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyConfirmListener implements VolleyResponseListener
{
    /**
     * Gives access to the register activity through its VerifyEmailListener.
     */
    final ConfirmCodeListener confirmListener;
    final ConfirmCodeDialog dialog;

    VerifyConfirmListener(ConfirmCodeListener l, ConfirmCodeDialog dialog)
    {
        confirmListener = l;
        this.dialog = dialog;
    }

    @Override
    public void onResponseParsed(String reqTag, Object data) {

    }

    @Override
    public void onResponseError(String reqTag, int statusCode) {
        // Every error status gets the same generic toast, and the dialog stays open.
        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResponseSuccess(String reqTag, String id) {
        try
        {
            JSONObject json = new JSONObject(id);
            // A missing "status" key counts as failure, the same as false.
            if(json.has("status") && json.getBoolean("status"))
            {
                // dismissAllowingStateLoss lets the dialog close even after the activity state has
                // been saved, where a plain dismiss would throw.
                dialog.dismissAllowingStateLoss();
                Intent i = new Intent(confirmListener.verifyEmailListener.activity, TermsConsentActivity.class);
                confirmListener.verifyEmailListener.activity.startActivityForResult(i, 5);
            }
            else
            {
                Toast.makeText(ApplicationSingleton.getApplication(), R.string.verification_code_error, Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            // An unparseable body is only printed; the user gets no message and the dialog stays
            // open.
            e.printStackTrace();
        }
    }
}
