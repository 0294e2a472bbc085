/*
 * Shows and edits account settings: private profile, account deletion, the Facebook link and the
 * change-password entry. onCreateView sets each switch from the user in UserSingleton before
 * attaching listeners, so the initial state fires none of them. The private-profile and deletion
 * switches undo their own toggle and open an OkCancelDialog whose listener gets the requested
 * state. The Facebook switch links through a FacebookManager login plus a profile update with the
 * Facebook id, or unlinks with a null id. Facebook changes and the password screen both need the
 * PERSONAL_PAGE_OBTAINED preference.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import app.util.AppHelpers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewChangePasswordActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.facebook.AccessToken;

import java.util.Calendar;

/**
 * Fragment of account settings.
 */
public class AccountSettingsFragment extends Fragment {

    /**
     * Activity results with this request code are passed to the application's callback manager in
     * onActivityResult; other codes are not forwarded.
     */
    public static final int REQUEST_CODE_FB = 64206;
    public static final String TAG = AccountSettingsFragment.class.getSimpleName();

    /**
     * Added to the deletion request time to work out the date shown to the user.
     */
    public static final int ACCOUNT_DELETION_DAYS = 7; // account deletion will be performed after 7 days

    private SwitchCompat privateProfileSwitch;
    private View privateProfileLayout;
    private View privateProfileBar;

    private LinearLayout settingsContainer;

    private RelativeLayout passwordSettingLayout;

    /**
     * Hidden while an unlink request is pending and shown again if it fails.
     */
    TextView facebookText;

    TextView deleteAccountText;

    private SwitchCompat deleteAccountSwitch;

    SwitchCompat facebookSwitch;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment AccountSettingsFragment.
     */
    public static AccountSettingsFragment newInstance() {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        return fragment;
    }

    /**
     * Runs on every Facebook switch change while the listener is attached. Once the fragment is
     * detached, nothing happens. Offline, or before the personal page has been loaded, only a
     * toast is shown. Otherwise unchecking unlinks and checking links.
     */
    public void onFacebookSwitchChanged(final CompoundButton buttonView,
                                        final boolean isChecked) {

        if (getActivity() == null) {
            return;
        }
        if (ConnectionHelper.isConnected(getActivity())) {
            if (SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false)) {
                if (!isChecked) {
                    disconnectFacebook();
                } else {
                    connectFacebook();
                }
            } else {
                Toast.makeText(getActivity(), R.string.personal_page_no_data, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CODE_FB, with their codes and data, reach the application's
        // callback manager.
        if (requestCode == REQUEST_CODE_FB) {
            ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(
                    requestCode,
                    resultCode,
                    data);
        }
    }

    /**
     * Creates this fragment.
     *
     * @param savedInstanceState current instance.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the view of this fragment.
     *
     * @param inflater           The layout inflater.
     * @param container          The parent container.
     * @param savedInstanceState current instance.
     * @return The view of this fragment.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_account_settings, container, false);

        passwordSettingLayout = (RelativeLayout) layout.findViewById(R.id.password_setting);
        privateProfileSwitch = (SwitchCompat) layout.findViewById(R.id.private_profile_switch);

        facebookText = (TextView) layout.findViewById(R.id.facebook_text);
        facebookSwitch = (SwitchCompat) layout.findViewById(R.id.facebook_switch);

        settingsContainer = (LinearLayout) layout.findViewById(R.id.settings_fragment_container);

        // Delete account

        deleteAccountSwitch = (SwitchCompat) layout.findViewById(R.id.delete_account_switch);
        deleteAccountText = (TextView) layout.findViewById(R.id.delete_account_text);

        privateProfileLayout = layout.findViewById(R.id.private_profile);
        privateProfileBar = layout.findViewById(R.id.private_profile_bar);
        // The private-profile row is always hidden, though its switch is still set up and wired
        // below.
        privateProfileLayout.setVisibility(View.GONE);
        privateProfileBar.setVisibility(View.GONE);

        TextView privateProfile = layout.findViewById(R.id.private_profile_description);
        privateProfile.setText(String.format(getString(R.string.private_profile_set_private),
                getString(R.string.app_label)));

        // Set private profile switch

        if (UserSingleton.get().getUser().hasPrivateProfile() != null) {
            privateProfileSwitch.setChecked(UserSingleton.get().getUser().hasPrivateProfile());
        } else {
            privateProfileSwitch.setChecked(false);
        }

        // Set delete account switch
        Long timestampDelete = UserSingleton.get().getUser().getDeleteUserRequestTimestamp();

        // A non-null deletion timestamp means a deletion request is pending.
        boolean deletionRequested = timestampDelete != null;

        deleteAccountSwitch.setChecked(deletionRequested);

        String deletionDate = "";
        if (deletionRequested) {
            Calendar deletionTimestamp = Calendar.getInstance();
            // The stored timestamp is in seconds and is turned into milliseconds before
            // ACCOUNT_DELETION_DAYS is added; for example, 86400 s becomes 86,400,000 ms, and
            // seven calendar days are then added for the shown date.
            deletionTimestamp.setTimeInMillis(timestampDelete * 1000);
            deletionTimestamp.add(Calendar.DAY_OF_MONTH, ACCOUNT_DELETION_DAYS);
            deletionDate = FormatUtils.formatDate(deletionTimestamp.getTime(), getActivity());
        }

        // Without a pending request the date stays empty and the not-requested text is used
        // instead.
        deleteAccountText.setText(deletionRequested ?
                String.format(getString(R.string.deletion_requested),
                        deletionDate) : getString(R.string.deletion_not_requested));

        // Listeners are attached only after setChecked above, so restoring the saved state opens
        // no confirmation dialog.
        deleteAccountSwitch.setOnCheckedChangeListener(createDeleteAccountListener(this));
        privateProfileSwitch.setOnCheckedChangeListener(createPrivateProfileListener(this));

        facebookSwitch.setChecked(
                FacebookManager.getInstance().userIsConnectedWithFacebook());

        // When linked to Facebook, the password entry is shown only if the user has a password and
        // a non-empty email, and the Facebook profile is fetched. Unlinked users always see the
        // password entry.
        if (FacebookManager.getInstance().userIsConnectedWithFacebook()) {
            if (UserSingleton.get().getUser() != null
                    && UserSingleton.get().getUser().getPassword() != null
                    && !UserSingleton.get().getUser().getEmail().isEmpty()) {
                passwordSettingLayout.setVisibility(View.VISIBLE);
            } else {
                passwordSettingLayout.setVisibility(View.GONE);
            }
            fetchFacebookProfile();
        } else {
            passwordSettingLayout.setVisibility(View.VISIBLE);
        }

        // disconnectFacebook acts only when a non-empty password is stored, so without one the
        // Facebook switch is disabled.
        if (UserSingleton.get().getUser().getPassword() == null
                || UserSingleton.get().getUser().getPassword().isEmpty()) {

            facebookSwitch.setEnabled(false);
        }

        // Attached after the setChecked above so the initial state does not start a link or
        // unlink.
        facebookSwitch.setOnCheckedChangeListener(this::onFacebookSwitchChanged);

        if (passwordSettingLayout != null) {
            passwordSettingLayout.setOnClickListener((v) -> {
                // The password screen opens only once the personal page has been loaded; otherwise
                // a toast is shown.
                if (SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false)) {
                    startActivity(new Intent(getActivity(), NewChangePasswordActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.personal_page_no_data, Toast.LENGTH_SHORT).show();
                }
            });
        }

        return layout;
    }

    /**
     * Builds the deletion switch listener. The toggle is undone at once, so the switch keeps its
     * old state while the dialog is open. The text and title depend on whether deletion or
     * restoration was asked for. DeleteProfileListener gets the fragment, the requested state and
     * the button. The host activity must be a BaseActivity for the cast.
     */
    static CompoundButton.OnCheckedChangeListener createDeleteAccountListener(AccountSettingsFragment context) {
        return (buttonView, isChecked) -> {

            buttonView.setChecked(!isChecked);

            String message = isChecked ? String.format(context.getString(R.string.confirm_delete_account_body),
                    context.getString(R.string.app_label)) :
                    context.getString(R.string.confirm_restore_account_body);

            String title = isChecked ? context.getString(R.string.confirm_delete_account_title) :
                    context.getString(R.string.confirm_restore_account_title);

            OkCancelDialog.newInstance(new DeleteProfileListener(context,
                    isChecked,
                    buttonView),
                    message,
                    title)
                    .show(((BaseActivity) context.getActivity()).getSupportFragmentManager(),
                            OkCancelDialog.TAG);
        };
    }

    /**
     * Same pattern as createDeleteAccountListener, for the private-profile switch; both messages
     * include the app label and PrivateProfileListener gets the requested state.
     */
    static CompoundButton.OnCheckedChangeListener createPrivateProfileListener(AccountSettingsFragment context) {
        return (buttonView, isChecked) -> {

            buttonView.setChecked(!isChecked);

            String message = isChecked ? String.format(context.getString(R.string.confirm_private_profile_body),
                    context.getString(R.string.app_label)) :
                    String.format(context.getString(R.string.confirm_public_profile_body),
                            context.getString(R.string.app_label));

            String title = isChecked ? context.getString(R.string.confirm_private_profile_title) :
                    context.getString(R.string.confirm_public_profile_title);

            OkCancelDialog.newInstance(new PrivateProfileListener(context,
                    isChecked,
                    buttonView),
                    message,
                    title)
                    .show(((BaseActivity) context.getActivity()).getSupportFragmentManager(),
                            OkCancelDialog.TAG);
        };
    }

    /**
     * Resumes this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Links the account by starting a Facebook login and, on success, sending the Facebook id to
     * the server with updateProfile. Once that update is parsed, the Facebook profile is fetched.
     */
    private void connectFacebook() {
        if (ConnectionHelper.isConnected(getActivity())) {

            FacebookManager.getInstance()
                    .login(getActivity(), new FacebookManager.FacebookManagerLoginListener() {

                        @Override
                        public void onFacebookLoginCanceled() {
                            // A cancelled or failed login unchecks the switch and logs the reason.
                            facebookSwitch.setChecked(false);
                            TalnoriaLogger.logError(TAG, getResources().getString(R.string.facebook_login_cancel));

                        }

                        @Override
                        public void onFacebookLoginError(String fbToken) {
                            facebookSwitch.setChecked(false);
                            TalnoriaLogger.logError(TAG, getResources().getString(R.string.facebook_login_error));

                        }

                        @Override
                        public void onFacebookLoginSuccess(final LoginFacebookRequest loginRequest) {
                            facebookSwitch.setChecked(true);

                            // The update carries the user id and API key from AppHelpers plus the
                            // Facebook id from the login.
                            UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers
                                    .getUserId(), AppHelpers.getApiKey());
                            updateUserDTO.setFbId(loginRequest.getFbId());

                            new PersonalPageLogic().updateProfile(updateUserDTO, false,
                                    new VolleyResponseListener() {
                                        @Override
                                        public void onResponseSuccess(String requestTag, String response) {

                                        }

                                        @Override
                                        public void onResponseParsed(String requestTag, Object parsedObject) {
                                            fetchFacebookProfile();
                                        }

                                        @Override
                                        public void onResponseError(String requestTag, int errorMessage) {
                                            // The fragment may be detached by the time the
                                            // response arrives, in which case nothing is done.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            // A rejected link ends the Facebook session and
                                            // unchecks the switch without calling
                                            // onFacebookSwitchChanged. HTTP 412 is shown as an
                                            // existing-account error dialog and any other code as
                                            // a server-error toast.
                                            FacebookManager.getInstance().logOut();
                                            resetFacebookSwitch(AccountSettingsFragment.this);
                                            if (errorMessage == 412) {
                                                ErrorDialog.newInstance(R.string.existing_account,
                                                        getString(R.string.alert_title_error), dialog -> {

                                                        }).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    });

        } else {
            Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlinks only when the user has a non-empty password; otherwise nothing happens. The switch
     * is unchecked and the Facebook text hidden right away, with the listener detached so this
     * change starts no new request. A profile update with a null Facebook id is then sent.
     */
    private void disconnectFacebook() {
        if (UserSingleton.get().getUser().getPassword() != null && !UserSingleton
                .get().getUser().getPassword().isEmpty()) {

            facebookText.setVisibility(View.GONE);
            facebookSwitch.setOnCheckedChangeListener(null);
            facebookSwitch.setChecked(false);
            UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers
                    .getApiKey());
            updateUserDTO.setFbId(null);
            new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String requestTag, String response) {

                }

                @Override
                public void onResponseParsed(String requestTag, Object parsedObject) {
                    // After the server accepts the unlink, the Facebook session ends and the saved
                    // login info is rewritten from the current user with the "eb" value. The
                    // user's Facebook id is then cleared and the switch reset with its listener
                    // reattached.
                    FacebookManager.getInstance().logOut();
                    final UserDAO userDAO = new UserDAO();
                    userDAO.deleteLoginInfo();
                    userDAO.setLoginInfo(UserSingleton.get().getUser(), "eb");

                    UserSingleton.get().getUser().setFbId(null);

                    resetFacebookSwitch(AccountSettingsFragment.this);
                }

                @Override
                public void onResponseError(String requestTag, int errorMessage) {

                    if (getActivity() == null) {
                        return;
                    }
                    // On failure the switch is set back to checked and the text shown again. The
                    // listener, detached before the request, is then reattached.
                    Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    facebookSwitch.setOnCheckedChangeListener(null);
                    facebookSwitch.setChecked(true);
                    facebookText.setVisibility(View.VISIBLE);
                    facebookSwitch.setOnCheckedChangeListener(AccountSettingsFragment.this::onFacebookSwitchChanged);
                }
            });
        }
    }

    /**
     * Unchecks the switch without triggering onFacebookSwitchChanged by detaching its listener for
     * the change and reattaching it afterwards.
     */
    static void resetFacebookSwitch(AccountSettingsFragment context) {
        context.facebookSwitch.setOnCheckedChangeListener(null);
        context.facebookSwitch.setChecked(false);
        context.facebookSwitch.setOnCheckedChangeListener(context::onFacebookSwitchChanged);
    }

    /**
     * With a current access token, the Facebook profile request is sent at once. Without one, a
     * login is started first and the request follows a successful login, while cancel or error
     * only shows a toast.
     */
    private void fetchFacebookProfile() {
        if (AccessToken.getCurrentAccessToken() != null) {
            FacebookManager.doMeRequest(new FacebookLoginListener(this));
        } else {
            FacebookManager.getInstance()
                    .login(getActivity(), new FacebookManager.FacebookManagerLoginListener() {
                        @Override
                        public void onFacebookLoginCanceled() {
                            Toast.makeText(getActivity(), R.string.facebook_login_canceled, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFacebookLoginError(String error) {
                            AppHelpers.showToast(R.string.facebook_login_error, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFacebookLoginSuccess(final LoginFacebookRequest loginRequest) {
                            AccountSettingsFragment.requestFacebookProfile(AccountSettingsFragment.this);
                        }
                    });
        }
    }

    /**
     * Sends the Facebook profile request with a FacebookLoginListener bound to the given fragment.
     */
    static void requestFacebookProfile(AccountSettingsFragment context) {
        FacebookManager.doMeRequest(new FacebookLoginListener(context));
    }
}
