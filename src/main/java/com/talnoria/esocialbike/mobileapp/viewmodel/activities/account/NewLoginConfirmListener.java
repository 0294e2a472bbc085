package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelpers;

/**
 * Receives the code dialog's actions when a sign-in needs the e-mail address (the last one tried)
 * to be verified first. Once the code is accepted the dialog closes and the user signs in again.
 */
class NewLoginConfirmListener implements ConfirmCodeDialog.ConfirmCodeDialogListener {

    final NewLoginActivity activity;

    NewLoginConfirmListener(NewLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String code, ConfirmCodeDialog dialog) {
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            new UserLogic().verifyConfirm(activity.email, code, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String reqTag, String response) {
                    try {
                        // A missing or false "status" counts as a wrong code and the dialog stays
                        // open.
                        JSONObject json = new JSONObject(response);
                        if (json.has("status") && json.getBoolean("status")) {
                            dialog.dismissAllowingStateLoss();
                        } else {
                            Toast.makeText(ApplicationSingleton.getApplication(), R.string.verification_code_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseParsed(String reqTag, Object data) {
                }

                @Override
                public void onResponseError(String reqTag, int statusCode) {
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                }
            });
        } else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSendAgain() {
        // A new code is sent to the same address, then asked for in a new dialog.
        new UserLogic().verify(activity.email, UserLogic.RegistrationType.EMAIL, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String reqTag, String response) {
                NewLoginActivity.showConfirmCodeDialog(activity);
            }

            @Override
            public void onResponseParsed(String reqTag, Object data) {
            }

            @Override
            public void onResponseError(String reqTag, int statusCode) {
                AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
            }
        });
    }
}
