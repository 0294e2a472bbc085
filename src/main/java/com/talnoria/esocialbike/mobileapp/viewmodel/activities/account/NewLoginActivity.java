/*
 * Runs the login screen. It hosts two login page fragments in a back stack and handles their
 * callbacks for email sign-in, Facebook sign-in, password reset, registration and the privacy
 * policy. Network calls go through LoginLogic and UserLogic with this activity as the listener,
 * and both response handlers switch on the request type string. After a login, the user goes
 * either to CompleteInformationActivity, when the user singleton lacks profile fields, or on to
 * the privacy-policy request, whose response picks TermsConsentActivity or MainPageActivity. Those
 * screens report back through onActivityResult, keyed by the request code constants, while email,
 * password and facebookRequest hold the values the later screens need.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LogoutLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.AppUsageManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.os.ApiLevelHelper;
import com.talnoria.esocialbike.mobileapp.model.helpers.security.CryptingUtility;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.LoginPageOneFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.LoginPageTwoFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.google.gson.Gson;
import app.util.AppHelpers;

/**
 * Serves as the listener for both login fragments, for network responses, for error dialogs and
 * for base-class dispatch events. The callbacks rely on fields that onCreate sets, such as
 * fragmentManager, the dialogs and the toast.
 */
public class NewLoginActivity extends BaseActivity implements LoginPageOneFragment.LoginPageOneFragmentListener,
        LoginPageTwoFragment.LoginPageTwoFragmentListener, VolleyResponseListener, ErrorDialog.ErrorDialogListener, BaseActivity.OnDispatchActivityEventListener {

    /**
     * Set only by onSignInButtonClicked, after both validation checks pass. It is forwarded as
     * EXTRA_EMAIL when the Facebook flow opens CompleteInformationActivity, so it is null there if
     * no email sign-in was tried. A Facebook-supplied email replaces it when one exists.
     */
    String email;

    /**
     * Created once and reused for every request. Each response handler dismisses it only when it
     * is attached, which its non-null getFragmentManager shows, so a response that arrives while
     * it is hidden is handled without error.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);
    /**
     * The three error dialogs are built in onCreate rather than here because their titles come
     * from getString, which needs the created activity.
     */
    private ErrorDialog emptyFieldsDialog;
    private ErrorDialog invalidEmailDialog;
    private ErrorDialog userNotFoundDialog;

    /**
     * The framework FragmentManager that holds the login pages. The dialogs use
     * getSupportFragmentManager instead, so the page back stack never contains them.
     */
    private FragmentManager fragmentManager;
    private Toast noNetToast;

    /**
     * Kept in plain form only so it can be passed to CompleteInformationActivity. The login
     * request itself receives the output of CryptingUtility.cryptString.
     */
    private String password;
    private LoginPageOneFragment loginPageOneFragment;
    /**
     * Set on each Facebook sign-in success. When it is non-null, the info screen opened after
     * terms consent receives the Facebook name, surname, email, birthday and serialized request.
     */
    private LoginFacebookRequest facebookRequest;

    /**
     * These codes route onActivityResult. Code 5 leads through consent to the info screen, 4
     * covers the info screen, 6 goes from consent straight to the policy request, and 3 leads from
     * terms to the main page.
     */
    private static final int REQUEST_CODE_TERMS_POLICY = 3;
    public static final int REQUEST_CODE_UPDATE_INFO = 4;
    private static final int REQUEST_CODE_UPDATE_INFO_FACEBOOK_LOGIN = 5;
    private static final int REQUEST_CODE_UPDATE_INFO_EMAIL_PASSWORD_LOGIN = 6;
    /**
     * Becomes true only when Facebook-path consent returns RESULT_OK. It makes openMainPage add
     * EXTRA_FROM_REGISTER. The login and register clicks reset it to false.
     */
    private boolean fromRegister;

    /**
     * Runs after every back stack change. When the last page is popped, the activity finishes
     * instead of leaving an empty container on screen.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                finish();
            }
            // Hide the virtual keyboard
            OSUtils.hideKeyboard(NewLoginActivity.this);
        }
    };

    /**
     * Shows the confirmation-code dialog wired to a NewLoginConfirmListener for the given
     * activity. onResponseError builds the same dialog inline for code 412.
     */
    static void showConfirmCodeDialog(NewLoginActivity activity) {
        ConfirmCodeDialog.newInstance(new NewLoginConfirmListener(activity)).show(activity.getSupportFragmentManager(), ConfirmCodeDialog.TAG);
    }

    /**
     * Copies each profile field from the user singleton only when it is present, and it also skips
     * an empty name or surname. The metric flag is added whenever a user exists, and the birthday
     * is formatted for display. For example, a user with a name, an empty surname and no height
     * yields EXTRA_NAME, EXTRA_IS_METRIC and whichever of weight, birthday and email are set. With
     * no user, no extras are added.
     */
    private void putUserExtras(Intent i) {
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getName() != null && !UserSingleton.get().getUser().getName().isEmpty()) {
            i.putExtra("EXTRA_NAME", UserSingleton.get().getUser().getName());
        }
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getSurname() != null && !UserSingleton.get().getUser().getSurname().isEmpty()) {
            i.putExtra("EXTRA_SURNAME", UserSingleton.get().getUser().getSurname());
        }
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getHeight() != null) {
            i.putExtra("EXTRA_HEIGHT", UserSingleton.get().getUser().getHeight());
        }
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getWeight() != null) {
            i.putExtra("EXTRA_WEIGHT", UserSingleton.get().getUser().getWeight());
        }
        if (UserSingleton.get().getUser() != null) {
            i.putExtra("EXTRA_IS_METRIC", UserSingleton.get().getUser().isMetric());
        }
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getBirthday() != null) {
            i.putExtra("EXTRA_DATE_OF_BIRTH", FormatUtils.formatDate(UserSingleton.get().getUser().getBirthday(), this));
        }
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getContactEmail() != null) {
            i.putExtra("EXTRA_EMAIL", UserSingleton.get().getUser().getContactEmail());
        }
    }

    /**
     * Shows the progress dialog before sending, because the response comes back asynchronously
     * through this activity's onResponseSuccess or onResponseError.
     */
    private void requestPrivacyPolicy() {
        progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
        LoginLogic.get().getPrivacyPolicy(NewLoginActivity.this);
    }

    /**
     * Reports the profile as incomplete when the name or surname is null or empty, or when the
     * height, weight or contact email is null. After a successful login this decides whether
     * CompleteInformationActivity must run before the policy step.
     */
    private boolean isUserInfoIncomplete() {
        return ((UserSingleton.get().getUser() != null && (UserSingleton.get().getUser().getName() == null || UserSingleton.get().getUser().getName().isEmpty()) || UserSingleton.get().getUser().getSurname() == null || UserSingleton.get().getUser().getSurname().isEmpty())) ||
                UserSingleton.get().getUser().getHeight() == null ||
                UserSingleton.get().getUser().getWeight() == null ||
                UserSingleton.get().getUser().getContactEmail() == null;
    }

    /**
     * Finishes after starting the main page, so pressing back there does not return to login.
     */
    private void openMainPage() {
        Intent mainPageIntent = new Intent(this, MainPageActivity.class);
        if (fromRegister) {
            mainPageIntent.putExtra("EXTRA_FROM_REGISTER", true);
        }
        startActivity(mainPageIntent);
        finish();
    }

    /**
     * In the terms case the data argument is ignored, and TermsConsentActivity is started for a
     * result so that RESULT_OK can open the main page. The policy case only displays the text,
     * with the caller's class name attached, and expects no result.
     */
    private void showPrivacyPolicyOrTerms(String data, boolean isTerms) {
        if (isTerms) {
            Intent termsIntent = new Intent(this, TermsConsentActivity.class);
            startActivityForResult(termsIntent, REQUEST_CODE_TERMS_POLICY);
        } else {
            Intent intent = new Intent(this, NewPrivacyPolicyActivity.class);
            intent.putExtra("privacy", data);
            intent.putExtra("caller", NewLoginActivity.class.getSimpleName());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook login result, forwarded to the first login page
        if (requestCode == 64206) {
            // The result goes to the first page fragment found by its tag, because that fragment
            // handles the Facebook result. Nothing happens if no fragment has that tag.
            if (getFragmentManager().findFragmentByTag(LoginPageOneFragment.TAG) != null) {
                getFragmentManager().findFragmentByTag(LoginPageOneFragment.TAG).onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_TERMS_POLICY) {
            if (resultCode == RESULT_OK) {
                openMainPage();
            }
        } else if (requestCode == REQUEST_CODE_UPDATE_INFO) {
            if (resultCode == RESULT_OK) {
                requestPrivacyPolicy();
            } else { //back button pressed
                // Any result other than RESULT_OK from the info screen ends both the app session
                // and the Facebook session, so login stops there.
                new LogoutLogic().processLogout(this);
                FacebookManager.getInstance().logOut();
            }
        } else if (requestCode == REQUEST_CODE_UPDATE_INFO_FACEBOOK_LOGIN) {
            // For a new Facebook account, consent flags from TermsConsentActivity and the stored
            // credentials are passed to the info screen. Its result returns under
            // REQUEST_CODE_UPDATE_INFO, which leads to the policy request.
            if (resultCode == RESULT_OK) {
                fromRegister = true;
                Intent intent = new Intent(this, CompleteInformationActivity.class);

                boolean communicationEnabled = data.getBooleanExtra("EXTRA_COMMUNICATION", false);
                intent.putExtra("EXTRA_COMMUNICATION", communicationEnabled);

                boolean manufacturerCommunicationEnabled = data.getBooleanExtra("EXTRA_COMMUNICATION_PARTNER", false);
                intent.putExtra("EXTRA_COMMUNICATION_PARTNER", manufacturerCommunicationEnabled);

                intent.putExtra("EXTRA_EMAIL", email);
                intent.putExtra("EXTRA_PASSWORD", password);

                if (facebookRequest != null) {
                    intent.putExtra("EXTRA_IS_FACEBOOK_LOGIN", true);

                    intent.putExtra("EXTRA_NAME", facebookRequest.getName());
                    intent.putExtra("EXTRA_SURNAME", facebookRequest.getSurname());
                    if (facebookRequest.getEmail() != null) {
                        intent.putExtra("EXTRA_EMAIL", facebookRequest.getEmail());
                    }
                    // The birthday is parsed from server format and then reformatted for display.
                    // The whole Facebook request also travels as JSON in EXTRA_FB_USER.
                    if (facebookRequest.getBirthday() != null) {
                        intent.putExtra("EXTRA_DATE_OF_BIRTH", FormatUtils.formatDate(FormatUtils.parseServerDate(facebookRequest.getBirthday()), this));
                    }
                    intent.putExtra("EXTRA_FB_USER", new Gson().toJson(facebookRequest, LoginFacebookRequest.class));
                }

                startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO);
            }
        } else if (requestCode == REQUEST_CODE_UPDATE_INFO_EMAIL_PASSWORD_LOGIN) {
            // On the email path, consent leads straight to the policy request without the info
            // screen.
            if (resultCode == RESULT_OK) {
                requestPrivacyPolicy();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one page, back steps to the previous page. With only the first page left,
        // default handling runs, and the back stack listener finishes the activity if that empties
        // the stack.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // Hide the virtual keyboard
            OSUtils.hideKeyboard(this);

            // Go back to the previous page
            fragmentManager.popBackStack();
        } else {
            // Otherwise, just return to the previous activity
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag is already set when the base class's
        // onCreate runs.
        isFullscreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        noNetToast = Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT);
        emptyFieldsDialog = ErrorDialog.newInstance(R.string.login_dialog_empty, getString(R.string.login_dialog_fail_title));
        invalidEmailDialog = ErrorDialog.newInstance(R.string.login_dialog_email, getString(R.string.login_dialog_fail_title));
        userNotFoundDialog = ErrorDialog.newInstance(R.string.login_dialog_user, getString(R.string.login_dialog_fail_title));

        fragmentManager = getFragmentManager();
        // Added on every creation and removed in onDestroy, so a recreated activity does not keep
        // a stale listener.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the pages itself, so adding page one
            // again would duplicate it. loginPageOneFragment stays null in that case, which makes
            // onLoginClicked skip the fade transitions.
            if (savedInstanceState != null) {
                return;
            }

            loginPageOneFragment = LoginPageOneFragment.newInstance(getIntent().getExtras());

            // Page one goes on the back stack, so the count is 1 on the first page and 2 on the
            // second. onBackPressed and the back stack listener depend on those counts.
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, loginPageOneFragment, LoginPageOneFragment.TAG)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public void onFacebookLoginCanceled() {
        Toast toast = Toast.makeText(this, getString(R.string.facebook_login_canceled), Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onFacebookLoginError(String error) {
        // ERR_PROXY_CONNECTION_FAILED -> no network connection
        if (error.contains("ERR_PROXY_CONNECTION_FAILED")) {
            noNetToast.show();
        } else {
            Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFacebookLoginSuccess(final LoginFacebookRequest fbLoginCall) {
        // Stored before the connectivity check, so it stays set even when the device is offline.
        this.facebookRequest = fbLoginCall;

        // First we check data connection availability
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            // Check whether the Facebook account is already registered
            new UserLogic().verify(fbLoginCall.getFbId(), UserLogic.RegistrationType.FACEBOOK_ID, new VolleyResponseListener() {
                @Override
                public void onResponseError(String requestType, int code) {
                    if (code == 404) {
                        Intent intent = new Intent(NewLoginActivity.this, TermsConsentActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO_FACEBOOK_LOGIN);
                    } else if (code == 412) {
                        ErrorDialog.newInstance(R.string.register_error_user_exists, getString(R.string.alert_title_error))
                                .show(getSupportFragmentManager(), ErrorDialog.TAG);
                    } else {
                        Toast.makeText(NewLoginActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseSuccess(String requestType, String result) {
                    progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
                    fbLoginCall.setAutoLogin(false);
                    LoginLogic.get().loginWithFacebook(fbLoginCall, NewLoginActivity.this);
                }

                // Parsed data is not used by this flow.
                @Override
                public void onResponseParsed(String requestType, Object parsedData) {
                }
            });
        } else {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onForgotPasswordClicked() {
        // Check for data connection availability
        if (ConnectionHelper.isConnected(this)) {
            Intent intent = new Intent(this, PasswordRequestActivity.class);
            startActivity(intent);
        } else {
            noNetToast.show();
        }
    }

    @Override
    public void onLoginClicked() {
        // Page two gets an empty bundle. Replacing page one and adding the transaction to the back
        // stack means back returns to page one.
        fromRegister = false;
        Bundle extras = new Bundle();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment loginPageTwo = LoginPageTwoFragment.newInstance(extras);

        // The 300 ms fades are set only on Lollipop and later, and only when the page one
        // reference exists.
        if (ApiLevelHelper.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            if (loginPageOneFragment != null) {
                Fade fadeOutTransition = new Fade();
                fadeOutTransition.setDuration(300);
                loginPageOneFragment.setExitTransition(fadeOutTransition);

                Fade fadeInTransition = new Fade();
                fadeInTransition.setDuration(300);
                loginPageTwo.setEnterTransition(fadeInTransition);
            }
        }
        transaction.replace(R.id.fragment_container, loginPageTwo)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Respond to the action bar's back button
            case android.R.id.home:
                // The action bar home button behaves exactly like the back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrivacyPolicyClicked() {
        // Check for data connection availability
        if (ConnectionHelper.isConnected(this)) {
            progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
            LoginLogic.get().getPrivacyPolicySettings(this);
        } else {
            noNetToast.show();
        }
    }

    @Override
    public void onRegisterClicked() {
        // Finishes this activity so that back from registration does not come back to login.
        fromRegister = false;
        Intent intent = new Intent(this, NewRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResponseError(String requestType, int code) {
        // dismissAllowingStateLoss is used because a response can arrive after the activity has
        // saved its state, when a normal dismiss would throw.
        if (progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        switch (requestType) {
            case "loginGet_privacy_policy":
                // For code 503, placeholder policy text is shown instead of an error.
                if (code == 503) {
                    showPrivacyPolicyOrTerms(getString(R.string.privacy_policy_placeholder), false);
                } else {
                    Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case "user_login":
                // Code 412 opens the confirmation-code dialog. Code 1 opens consent, under code 6
                // if a user and a user id exist and under code 5 otherwise. Any other code above
                // 200 shows a server error, and codes of 200 or below show nothing.
                if (code == 412) {
                    ConfirmCodeDialog.newInstance(new NewLoginConfirmListener(this)).show(getSupportFragmentManager(), ConfirmCodeDialog.TAG);
                } else if (code == 1) {
                    Intent intent = new Intent(this, TermsConsentActivity.class);
                    if (UserSingleton.get().getUser() != null && AppHelpers.getUserId() != null) {
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO_EMAIL_PASSWORD_LOGIN);
                    } else {
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO_FACEBOOK_LOGIN);
                    }
                } else {
                    if (code > 200) {
                        Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "user_loginFb":
                // The Facebook session is logged out on every Facebook login error, so the next
                // attempt starts a new Facebook login. A 503 shows the no-network toast.
                FacebookManager.getInstance().logOut();
                if (code == 503) {
                    noNetToast.show();
                } else {
                    Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResponseParsed(String requestType, Object parsedData) {
    }

    @Override
    public void onResponseSuccess(String requestType, String result) {
        // Hide the virtual keyboard
        OSUtils.hideKeyboard(this);

        // Remove the progress dialog
        if (progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
        }

        switch (requestType) {
            case "loginGet_privacy_policy":
                showPrivacyPolicyOrTerms(result, false);
                break;
            case "loginPrivacy_policy":
                // The bike list is requested only when a user and a user id are present. The
                // terms-or-main choice below does not wait for the bike list.
                HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());
                if (UserSingleton.get().getUser() != null && AppHelpers.getUserId() != null) {
                    BikeListLogic.get().setCaller(this);
                    BikeListLogic.get().getBikeList(AppHelpers.getUserId(), new NewLoginBikeListListener(this));
                }
                // An empty result means no terms have to be accepted
                if ("".equals(result)) {
                    // A non-empty result opens TermsConsentActivity under code 3, and the main
                    // page then opens only on RESULT_OK.
                    openMainPage();
                } else {
                    showPrivacyPolicyOrTerms(result, true);
                }
                break;
            case "user_login":
                // A result of "0" means success. Any other value shows the user-not-found dialog,
                // unless that dialog is already showing.
                if (result.equals(String.valueOf(0))) {
                    if (isUserInfoIncomplete()) {
                        Intent intent = new Intent(this, CompleteInformationActivity.class);
                        putUserExtras(intent);
                        intent.putExtra("EXTRA_SHOULD_UPDATE_INFO", true);
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO);
                    } else {
                        requestPrivacyPolicy();
                    }
                    // On the email path, the usage manager is notified only on success. On the
                    // Facebook path below, it is notified before the result is checked.
                    AppUsageManager.get().onLoginSuccess();
                } else {
                    if (!userNotFoundDialog.isShowing()) {
                        userNotFoundDialog.show(getSupportFragmentManager(), "LOGIN_USER_NOT_FOUND_ERROR");
                    }
                }
                break;
            case "user_loginFb":
                AppUsageManager.get().onLoginSuccess();
                if (result.equals(String.valueOf(0))) {
                    Intent intent = new Intent(this, CompleteInformationActivity.class);
                    if (isUserInfoIncomplete()) {
                        putUserExtras(intent);
                        intent.putExtra("EXTRA_SHOULD_UPDATE_INFO", true);
                        intent.putExtra("EXTRA_IS_FACEBOOK_LOGIN", true);
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO);
                    } else {
                        // user information is complete, go to privacy policy
                        requestPrivacyPolicy();
                    }
                } else if (result.equals(String.valueOf(1))) {
                    Intent intent = new Intent(this, CompleteInformationActivity.class);
                    intent.putExtra("EXTRA_SHOULD_UPDATE_INFO", true);
                    if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getName() != null && !UserSingleton.get().getUser().getName().isEmpty()) {
                        intent.putExtra("EXTRA_NAME", UserSingleton.get().getUser().getName());
                    }
                    if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getSurname() != null && !UserSingleton.get().getUser().getSurname().isEmpty()) {
                        intent.putExtra("EXTRA_SURNAME", UserSingleton.get().getUser().getSurname());
                    }

                    if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getContactEmail() != null && !UserSingleton.get().getUser().getContactEmail().isEmpty()) {
                        intent.putExtra("EXTRA_EMAIL", UserSingleton.get().getUser().getContactEmail());
                    }
                    intent.putExtra("EXTRA_IS_FACEBOOK_LOGIN", true);
                    startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so full-screen mode is applied again when returning from another
        // activity.
        forceFullScreenActivity();
    }

    @Override
    public void onSignInButtonClicked(String email, String password) {
        // Check for data connection availability
        if (ConnectionHelper.isConnected(this)) {
            // The empty check comes before the format check, so an empty email and an empty
            // password show the empty-fields dialog rather than the invalid-email dialog. The
            // fields are stored only once both checks pass.
            if (!"".equals(email) && !"".equals(password)) {
                if (!FormatUtils.isValidEmail(email)) {
                    invalidEmailDialog.show(getSupportFragmentManager(), "LOGIN_MAIL_ERROR_DIALOG");
                } else {
                    progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);

                    this.email = email;
                    this.password = password;

                    // The password is passed through CryptingUtility.cryptString before sending,
                    // and the response arrives under the type "user_login".
                    LoginLogic.get().login(email, CryptingUtility.cryptString(password), this);
                }
            } else {
                emptyFieldsDialog.show(getSupportFragmentManager(), "LOGIN_EMPTY_ERROR_DIALOG");
            }
        } else {
            noNetToast.show();
        }
    }

    /**
     * Returns this activity so the base class sends tracker events here. onDispatchTrackerEvent
     * below has no body, so those events are ignored.
     */
    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    /**
     * Closing an error dialog triggers no follow-up action.
     */
    @Override
    public void onDismiss(ErrorDialog dialog) {

    }

    @Override
    public void onDispatchTrackerEvent(BaseActivity.OnDispatchActivityEventListener.TrackerState state) {

    }
}
