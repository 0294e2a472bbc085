/*
 * Hosts one `CompleteInformationActivityFragment`, built from the intent extras, where the user
 * finishes or edits profile details. The fragment calls back `onRegister` or `onUpdateUserInfo`.
 * `onRegister` either registers an email/password account through `RegisterLogic`, or completes a
 * Facebook login and then sends a profile update. `onUpdateUserInfo` keeps its `UpdateUserDTO` in
 * a field so that the shared `responseListener` and the retry/skip `OkCancelDialog` callbacks can
 * reuse it. Success finishes with `RESULT_OK`. Back is ignored, so apart from completion only the
 * toolbar home item closes the screen.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RegisterLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.security.CryptingUtility;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.CompleteInformationActivityFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.google.gson.Gson;

import app.util.AppHelpers;

/**A simple {@link BaseActivity} subclass */
public class CompleteInformationActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener,
        CompleteInformationActivityFragment.OnFragmentInteractionListener,
        OkCancelDialog.OkCancelDialogListener {


    /**
     * Chooses the branch in onRegister; when absent it counts as false, meaning email
     * registration.
     */
    public static final String EXTRA_IS_FACEBOOK_LOGIN = "EXTRA_IS_FACEBOOK_LOGIN";
    /**
     * JSON of a LoginFacebookRequest, parsed with Gson in the Facebook branch; its mere presence
     * also sets ARG_IS_FB in createFragment.
     */
    public static final String EXTRA_FB_USER = "EXTRA_FB_USER";
    /**
     * Plain password from the caller, passed through CryptingUtility before it is sent.
     */
    public static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_SURNAME = "EXTRA_SURNAME";
    /**
     * Height and weight are read as int extras in createFragment.
     */
    public static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";
    public static final String EXTRA_WEIGHT = "EXTRA_WEIGHT";
    public static final String EXTRA_DATE_OF_BIRTH = "EXTRA_DATE_OF_BIRTH";
    public static final String EXTRA_IS_METRIC = "EXTRA_IS_METRIC";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    /**
     * Sets ARG_IS_UPDATING_INFO for the fragment, and makes the home item return RESULT_CANCELED.
     */
    public static final String EXTRA_SHOULD_UPDATE_INFO = "EXTRA_SHOULD_UPDATE_INFO";
    /**
     * When true, the home item applies the stored or default measurements before finishing.
     */
    public static final String EXTRA_AUTO_LOGIN = "EXTRA_AUTO_LOGIN";
    public static final String EXTRA_PRIVATE_PROFILE = "EXTRA_PRIVATE_PROFILE";


    /**
     * Created in onCreate with the user-exists message; shown when registration answers "0".
     */
    private ErrorDialog errorDialog;
    /**
     * Null until onUpdateUserInfo runs; reused by the retry in onOkPressed and by
     * applyDefaultMeasurements.
     */
    private UpdateUserDTO updateUserDTO;
    /**
     * Created once and reused for every request this screen starts.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);
    /**
     * Fallbacks that applyDefaultMeasurements writes only when the user has no value.
     */
    private static final Double DEFAULT_WEIGHT = 70.0;
    private static final Double DEFAULT_HEIGHT = 175.0;

    /**
     * If an update was attempted, copies its unit system, height and weight into the local user
     * even though the server may not have saved them. Otherwise only empty fields are filled: a
     * user with height 180.0 and no weight keeps 180.0 and gets 70.0 and metric. It reads the
     * singleton user without a null check.
     */
    private void applyDefaultMeasurements() {
        if (updateUserDTO != null) {
            UserSingleton.get().getUser().setMetric(updateUserDTO.isMetric());
            UserSingleton.get().getUser().setHeight(updateUserDTO.getHeight());
            UserSingleton.get().getUser().setWeight(updateUserDTO.getWeight());
        } else {
            if (UserSingleton.get().getUser().getSystemOfMeasurement() == null)
                UserSingleton.get().getUser().setMetric(true);
            if (UserSingleton.get().getUser().getHeight() == null)
                UserSingleton.get().getUser().setHeight(DEFAULT_HEIGHT);
            if (UserSingleton.get().getUser().getWeight() == null)
                UserSingleton.get().getUser().setWeight(DEFAULT_WEIGHT);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.complete_information));
        // Built once here so the register callback can show it without creating a dialog each
        // time.
        errorDialog = ErrorDialog.newInstance(R.string.register_error_user_exists, getString(R.string.alert_title_error));
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // The activity is its own listener; onDispatchTrackerEvent ignores every tracker state.
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
    }

    @Override
    protected Fragment createFragment(int id) {
        // Copies only the extras that are present into the fragment arguments, renaming EXTRA_*
        // keys to ARG_*. Absent keys are left for the fragment's own defaults.
        Bundle args = new Bundle();
        if (getIntent().hasExtra(EXTRA_NAME))
            args.putString("ARG_NAME", getIntent().getStringExtra(EXTRA_NAME));
        if (getIntent().hasExtra(EXTRA_SURNAME))
            args.putString("ARG_SURNAME", getIntent().getStringExtra(EXTRA_SURNAME));
        if (getIntent().hasExtra(EXTRA_HEIGHT))
            args.putInt("ARG_HEIGHT", getIntent().getIntExtra(EXTRA_HEIGHT, 0));
        if (getIntent().hasExtra(EXTRA_WEIGHT))
            args.putInt("ARG_WEIGHT", getIntent().getIntExtra(EXTRA_WEIGHT, 0));
        if (getIntent().hasExtra(EXTRA_IS_METRIC))
            args.putBoolean("ARG_IS_METRIC", getIntent().getBooleanExtra(EXTRA_IS_METRIC, true));
        if (getIntent().hasExtra(EXTRA_SHOULD_UPDATE_INFO))
            args.putBoolean("ARG_IS_UPDATING_INFO", getIntent().getBooleanExtra(EXTRA_SHOULD_UPDATE_INFO, false));
        if (getIntent().hasExtra(EXTRA_DATE_OF_BIRTH))
            args.putString("ARG_DATE_OF_BIRTH", getIntent().getStringExtra(EXTRA_DATE_OF_BIRTH));
        if (getIntent().hasExtra(EXTRA_EMAIL))
            args.putString("ARG_EMAIL", getIntent().getStringExtra(EXTRA_EMAIL));
        // True whenever the Facebook user extra exists, whatever EXTRA_IS_FACEBOOK_LOGIN says.
        if (getIntent().hasExtra(EXTRA_FB_USER))
            args.putBoolean("ARG_IS_FB", true);
        return CompleteInformationActivityFragment.newInstance(args);
    }

    @Override
    protected String getFragmentTag(int position) {
        // The same tag for every position, since the activity hosts a single fragment.
        return CompleteInformationActivityFragment.TAG;
    }

    @Override
    public void onRegister(String name, String surname, Double height, Double weight, boolean isMetric, String dateOfBirth, final boolean privateProfile, String email, String contactEmail) {
        boolean isFb = getIntent().getBooleanExtra(EXTRA_IS_FACEBOOK_LOGIN, false);

        if (!isFb) {

            String password = getIntent().getStringExtra(EXTRA_PASSWORD);
            // Offline, noNet is shown and no request or progress dialog is started.
            if (ConnectionHelper.isConnected(this)) {
                progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
                // Only email, the encrypted password, names and measurements are sent. The privacy
                // choice, birth date and contact email travel back to the caller in the result
                // intent instead.
                new RegisterLogic().register(email, CryptingUtility.cryptString(password), name, surname, height, weight, isMetric, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String tag, String response) {
                        progressDialog.dismiss();
                        // A response with any other tag only dismisses the progress dialog and
                        // leaves the screen open.
                        if (tag.equals("user_register")) {
                            // A body of "0" means the account already exists; the error dialog is
                            // shown and the screen stays open.
                            if (response.equals(String.valueOf(0))) {
                                errorDialog.show(getSupportFragmentManager(), "USER_EXISTS_ERROR_DIALOG");
                            } else {
                                // The personal page fetch starts only when both a user and a
                                // stored user id exist.
                                if (UserSingleton.get().getUser() != null && AppHelpers.getUserId() != null)
                                    HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_PRIVATE_PROFILE, privateProfile);
                                intent.putExtra(EXTRA_DATE_OF_BIRTH, dateOfBirth);
                                intent.putExtra(EXTRA_EMAIL, contactEmail);
                                // The two communication flags are passed straight through from the
                                // launching intent.
                                intent.putExtra("EXTRA_COMMUNICATION", getIntent().getBooleanExtra("EXTRA_COMMUNICATION", false));
                                intent.putExtra("EXTRA_COMMUNICATION_PARTNER", getIntent().getBooleanExtra("EXTRA_COMMUNICATION_PARTNER", false));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onResponseParsed(String tag, Object parsedObject) {

                    }

                    @Override
                    public void onResponseError(String tag, int errorCode) {
                        progressDialog.dismiss();
                        // A 503 is reported as missing network; any other code gets a generic
                        // server-error toast, and the screen stays open in both cases.
                        if (errorCode == 503)
                            noNet.show();
                        else
                            Toast.makeText(CompleteInformationActivity.this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                noNet.show();
            }
        } else {
            // The Facebook request is rebuilt from the JSON extra and overlaid with this screen's
            // values; autoLogin is turned off for this login.
            LoginFacebookRequest loginFacebookRequest = new Gson().fromJson(getIntent().getStringExtra(EXTRA_FB_USER), LoginFacebookRequest.class);
            loginFacebookRequest.setBirthday(dateOfBirth);
            loginFacebookRequest.setName(name);
            loginFacebookRequest.setSurname(surname);
            loginFacebookRequest.setAutoLogin(false);
            LoginLogic.get().loginWithFacebook(loginFacebookRequest, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String tag, String response) {

                    // The local user is updated before the server update below, so it reflects the
                    // choices even if that request fails.
                    if (UserSingleton.get().getUser() != null) {
                        UserSingleton.get().getUser().setPrivateProfile(privateProfile);
                        UserSingleton.get().getUser().setPrivacyPolicyFlag1(getIntent().getBooleanExtra("EXTRA_COMMUNICATION", false));
                        UserSingleton.get().getUser().setPrivacyPolicyFlag2(getIntent().getBooleanExtra("EXTRA_COMMUNICATION_PARTNER", false));
                        UserSingleton.get().getUser().setHeight(height);
                        UserSingleton.get().getUser().setWeight(weight);
                    }
                    // The activity finishes with RESULT_OK once this profile update is accepted;
                    // an error is reported and the screen stays open.
                    UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getApiKey());
                    updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
                    updateUserDTO.setPrivacyPolicyFlag1(getIntent().getBooleanExtra("EXTRA_COMMUNICATION", false));
                    updateUserDTO.setPrivacyPolicyFlag2(getIntent().getBooleanExtra("EXTRA_COMMUNICATION_PARTNER", false));
                    updateUserDTO.setPrivateProfile(privateProfile);
                    updateUserDTO.setBirthday(dateOfBirth);
                    updateUserDTO.setHeight(height);
                    updateUserDTO.setWeight(weight);
                    updateUserDTO.setContactEmail(contactEmail);
                    // Only onResponseParsed finishes the screen; onResponseSuccess does nothing.
                    new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
                        @Override
                        public void onResponseSuccess(String tag, String response) {

                        }

                        @Override
                        public void onResponseParsed(String tag, Object parsedObject) {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onResponseError(String tag, int errorCode) {
                            // No progress dialog is shown on this path, so errors only report and
                            // leave the screen open.
                            if (errorCode == 503)
                                noNet.show();
                            else
                                Toast.makeText(CompleteInformationActivity.this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onResponseParsed(String tag, Object parsedObject) {

                }

                @Override
                public void onResponseError(String tag, int errorCode) {
                    // Every login failure gets the same toast; errorCode is ignored and the screen
                    // stays open.
                    Toast.makeText(CompleteInformationActivity.this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    @Override
    public void onUpdateUserInfo(String name, String surname, Double height, Double weight, boolean isMetric, boolean privateProfile, String email) {

        if (ConnectionHelper.isConnected(this)) {
            // Stored in the field, not a local, so a retry from the OkCancelDialog resends the
            // same data.
            updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getApiKey());
            updateUserDTO.setFirstname(name);
            updateUserDTO.setSurname(surname);
            updateUserDTO.setHeight(height);
            updateUserDTO.setWeight(weight);
            updateUserDTO.setMetric(isMetric);
            updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
            updateUserDTO.setPrivateProfile(privateProfile);
            updateUserDTO.setContactEmail(email);
            progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
            // The shared listener dismisses the progress dialog and, on failure, offers retry or
            // skip.
            new PersonalPageLogic().updateProfile(updateUserDTO, false, responseListener);
        } else {
            noNet.show();
        }

    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        // Resends the stored DTO unchanged with the same listener, so another failure offers the
        // dialog again.
        new PersonalPageLogic().updateProfile(updateUserDTO, false, responseListener);
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
        // Skipping keeps the entered (or default) measurements locally and still reports
        // RESULT_OK, although the server was not updated.
        applyDefaultMeasurements();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Failure reports the error and then asks retry or skip; success finishes only in
     * onResponseParsed.
     */
    private VolleyResponseListener responseListener = new VolleyResponseListener() {
        @Override
        public void onResponseSuccess(String tag, String response) {

        }

        @Override
        public void onResponseError(String tag, int errorCode) {
            progressDialog.dismiss();
            if (errorCode == 503)
                noNet.show();
            else
                Toast.makeText(CompleteInformationActivity.this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
            // This activity is the dialog listener: retry calls onOkPressed and skip calls
            // onCancelPressed.
            OkCancelDialog.newInstance(CompleteInformationActivity.this, R.string.retry_update_info, getString(R.string.alert_title_error), R.string.retry, R.string.skip).show(getSupportFragmentManager(), OkCancelDialog.TAG);
        }

        @Override
        public void onResponseParsed(String tag, Object parsedObject) {
            progressDialog.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Back button is disabled on this screen
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // In update mode the caller gets RESULT_CANCELED; otherwise the result is whatever
                // was set before, which on Android defaults to RESULT_CANCELED.
                if (getIntent().getBooleanExtra(EXTRA_SHOULD_UPDATE_INFO, false))
                    setResult(RESULT_CANCELED);
                if (getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN, false))
                    applyDefaultMeasurements();
                finish();
                return true;
        }
        // Any other menu item is handled by the base class.
        return super.onOptionsItemSelected(item);
    }
}
