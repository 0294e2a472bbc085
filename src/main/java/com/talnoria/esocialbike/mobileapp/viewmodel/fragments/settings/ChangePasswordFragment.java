/*
 * Collects the old, new and confirmation passwords for the signed-in user, checks them locally
 * and, when they pass, hands them to UserLogic.changePassword together with a
 * ChangePasswordHandler. onCreateView builds the view, shows the user's email from UserSingleton
 * and keeps the three inputs. onNewChangePassword, the ChangePasswordListener callback, reads
 * those inputs, so it can only run after the view exists. The old password is checked by
 * encrypting it with CryptingUtility and comparing the result with the password stored on the
 * UserSingleton user. Each failed check ends in a dialog, and every branch dismisses the spinner
 * first.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.CustomActivityIndicator;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.security.CryptingUtility;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewChangePasswordActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ChangePasswordFragment extends Fragment implements NewChangePasswordActivity.ChangePasswordListener {

                // debugging tag
                public static final String TAG = ChangePasswordFragment.class.getSimpleName();
                /**
                 * Filled from the old-password input on each onNewChangePassword call and passed
                 * on to the server call.
                 */
                private String oldPassword;
                /**
                 * Created once in onCreateView. onNewChangePassword shows it and then dismisses it
                 * on every branch.
                 */
                public CustomActivityIndicator spinner;
                // user inputs
                private EditText     oldPasswordInput;
                private EditText     newPasswordInput;
                private EditText     confirmPasswordInput;
                /**
                 * One tag shared by every ErrorDialog this fragment shows, whatever message it
                 * carries.
                 */
                private String errorDialogTag = "PASSWORD_DO_NOT_MATCH_ERROR_DIALOG";
                String newPassword;

                // Required empty public constructor
                public ChangePasswordFragment() {
                }

                public static ChangePasswordFragment newInstance( Bundle args ) {

                                ChangePasswordFragment fragment = new ChangePasswordFragment();
                                fragment.setArguments( args );
                                return fragment;
                }

    @Nullable
                @Override
                public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

                                // inflate the fragment's layout
                                View view = inflater.inflate( R.layout.fragment_change_password, container, false );
                                // Assumes UserSingleton already holds a user, since a null user
                                // would throw here.
                                TextView userEmailText = (TextView) view.findViewById( R.id.userEmailResetPwd );
                                userEmailText.setText( UserSingleton.get().getUser().getEmail() );
                                oldPasswordInput = (EditText) view.findViewById( R.id.oldPasswordResetPwd );
                                newPasswordInput = (EditText) view.findViewById( R.id.passwordResetPwd );
                                confirmPasswordInput = (EditText) view.findViewById( R.id.confirmPasswordResetPwd );

                                // create activity indicator
                                if ( spinner == null ) spinner = new CustomActivityIndicator( getActivity(), R.drawable.spinner );

                                return view;
                }

    @Override
                public void onNewChangePassword() {

                                try {
                                                // If the spinner cannot be shown, the failure is
                                                // recorded to Crashlytics and validation still goes
                                                // on.
                                                spinner.show();
                                } catch ( Exception ex ) {
                                                FirebaseCrashlytics.getInstance().recordException(ex);

                                }
                                // get text from user inputs
                                oldPassword = oldPasswordInput.getText().toString();
                                newPassword = newPasswordInput.getText().toString();
                                String confirmPassword = confirmPasswordInput.getText().toString();

        // Encrypted before the branches so it can be compared with the stored password, which this
        // code treats as already encrypted.
        String encryptedOldPassword = CryptingUtility.cryptString( oldPassword );

        // Empty fields are checked first, so the later branches only see non-empty values.
        // Example: old "abc", new "" and confirm "" end here with the empty-fields alert.
        if ( oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty() ) {
                                                spinner.dismiss();
                                                AlertDialog.Builder builder = new AlertDialog.Builder( getActivity(),
                                                                                R.style.AppCompatAlertDialogStyle );
                                                builder.setTitle( R.string.reset_pwd_dialog_title ).setMessage( R.string.reset_pwd_empty_fields_error ).setCancelable( false )
                                                                                .setPositiveButton( R.string.alert_dialog_ok, new CancelDialogListener( this ) );
                                                AlertDialog alert = builder.create();
                                                // FLAG_NOT_FOCUSABLE keeps the alert window from
                                                // taking input focus. It is set on the created
                                                // dialog before show.
                                                alert.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                                                try {
                                                                // As with the spinner, a failure to show the alert
                                                                // is recorded to Crashlytics instead of thrown.
                                                                alert.show();
                                                } catch ( Exception ex ) {
                                                                FirebaseCrashlytics.getInstance().recordException(ex);
                                                }
        } else if ( encryptedOldPassword.equals( UserSingleton.get().getUser().getPassword() ) || oldPassword.isEmpty() ) {
            // Reached only when the encrypted old password matches the stored one. A mismatch
            // between new and confirmation is reported before the old-equals-new check.
            if ( !newPassword.equals( confirmPassword ) ) {
                                                spinner.dismiss();
                                                // passwords do not match
                                                if (getActivity() != null) {
                                                                String pwdErrorTitle = getString( R.string.alert_title_error );
                                                                ErrorDialog.newInstance(R.string.register_error_password, pwdErrorTitle).show(( (AppCompatActivity) getActivity() ).getSupportFragmentManager(), errorDialogTag);
                                                }
            } else if ( oldPassword.equals( newPassword ) && !oldPassword.isEmpty() ) {
                                                spinner.dismiss();
                                                if (getActivity() != null) {
                                                                String pwdErrorTitle = getString( R.string.reset_pwd_dialog_title );
                                                                ErrorDialog.newInstance( R.string.reset_pwd_old_new_pwd_error, pwdErrorTitle).show(( (AppCompatActivity) getActivity() ).getSupportFragmentManager(), errorDialogTag);
                                                }
            } else {
        	                                // The spinner is dismissed before the request is
        	                                // handed to UserLogic, not after the request
        	                                // completes.
        	                                spinner.dismiss();
        	                                // server call
                                                UserLogic userLogic = new UserLogic();
                                                // The email comes from UserSingleton and the
                                                // passwords are the raw input strings. The outcome
                                                // goes to a ChangePasswordHandler built around this
                                                // fragment.
                                                userLogic.changePassword( UserSingleton.get().getUser().getEmail(), oldPassword, newPassword,
                                                                                new ChangePasswordHandler( this ) );
            }

        } else {
                                                // Reached when the encrypted old password differs
                                                // from the stored one, and reported as the
                                                // old-password error.
                                                spinner.dismiss();
                                                if ( getActivity() != null ) {
                                                                String oldPwdErrorTitle = getString( R.string.reset_pwd_dialog_title );
                                                                ErrorDialog.newInstance( R.string.reset_pwd_old_pwd_error, oldPwdErrorTitle )
                                                                                                .show( ( (AppCompatActivity) getActivity() ).getSupportFragmentManager(), errorDialogTag );
                                                }
        }

                }

    /**
     * Connection events
     */
    public class ResponseReceivedEvent {

    }

    public class NotFoundErrorEvent {
    }

    public class ConnectionFailedEvent {
    }

    public class ServerErrorEvent {
    }
}
