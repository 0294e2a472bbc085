/*
 * Handles the two actions of the confirmation-code dialog opened from the complete-information
 * form, reading the email from the fragment's emailText. Confirming sends that email and the typed
 * code to UserLogic.verifyConfirm. A response with a true status closes the dialog, clears the
 * fragment's emailEdited flag and submits the form again. Asking for a new code calls
 * UserLogic.verify for the same email and reopens the code dialog on success. Each action first
 * checks connectivity, and only a toast is shown when offline.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.util.AppHelpers;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import org.json.JSONException;
import org.json.JSONObject;

class CompleteInformationConfirmListener implements ConfirmCodeDialog.ConfirmCodeDialogListener{
    /**
     * Both callbacks read the email from this fragment, and a successful confirm writes
     * emailEdited and calls submitForm on it.
     */
    final CompleteInformationActivityFragment fragment;
    CompleteInformationConfirmListener (CompleteInformationActivityFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onConfirm(final String codeConfirm, final ConfirmCodeDialog dialog) {
        // When offline no request is sent and the dialog stays open, so the user can try again
        // once connected.
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())){
            // The email is trimmed here and in onSendAgain, so both requests send the same
            // address.
            new UserLogic().verifyConfirm(fragment.emailText.getText().toString().trim(), codeConfirm, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String tag, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A body without a status key, or with status false, counts as a wrong
                        // code, and the dialog stays open for another attempt.
                        if(jsonObject.has("status") && jsonObject.getBoolean("status")){
                            dialog.dismissAllowingStateLoss();
                            // The flag is reset before submitForm is called, so submitForm reads
                            // the cleared value.
                            fragment.emailEdited = false;
                            fragment.submitForm();
                        }else{
                            Toast.makeText(ApplicationSingleton.getApplication(),R.string.verification_code_error,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // An unparsable body is only printed, with no message to the user, and the
                        // dialog stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseParsed(String tag, Object object) {

                }

                @Override
                public void onResponseError(String tag, int statusCode) {
                    // Every HTTP failure gives the same generic toast, because the status code is
                    // not checked here.
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                }
            });
        }else{
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSendAgain() {
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())){
            new UserLogic().verify(fragment.emailText.getText().toString().trim(), UserLogic.RegistrationType.EMAIL, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String tag, String response) {
                    // The response body is not read, and any success simply shows the code dialog
                    // again through the fragment's static helper.
                    CompleteInformationActivityFragment.showConfirmCode(fragment);
                }

                @Override
                public void onResponseParsed(String tag, Object object) {

                }

                @Override
                public void onResponseError(String tag, int statusCode) {
                    // Status 412 is handled as an already registered user and gets an error dialog
                    // rather than a toast.
                    if (statusCode == 412) {
                        ErrorDialog errorDialog = ErrorDialog.newInstance(R.string.register_error_user_exists,
                                fragment.getString(R.string.alert_title_error));
                        // The cast needs the fragment to be hosted by a BaseActivity.
                        errorDialog.show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(),
                                ErrorDialog.TAG);
                    } else {
                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                    }
                }
            });
        }else{
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }
}
