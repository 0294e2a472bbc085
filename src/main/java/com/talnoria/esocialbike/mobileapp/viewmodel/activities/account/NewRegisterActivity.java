/*
 * Runs the email sign-up screen and the steps after it. onRegisterClicked stores the credentials
 * and asks the server to verify the email through VerifyEmailListener. That listener chain shows a
 * code dialog and, once the code is accepted, starts TermsConsentActivity with request code 5.
 * onActivityResult turns that result into CompleteInformationActivity, and turns its result into a
 * profile update and a jump to MainPageActivity. The email and password fields carry state from
 * onRegisterClicked to the request-code-5 step.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.RegisterFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;

import java.net.HttpURLConnection;

public class NewRegisterActivity extends BaseActivity implements RegisterFragment.RegisterFragmentListener,
                                                                 VolleyResponseListener,
                                                                 ErrorDialog.ErrorDialogListener,
                                                                 BaseActivity.OnDispatchActivityEventListener
{
    /**
     * Request code for CompleteInformationActivity; an OK result under this code triggers the
     * profile update and the move to the main page.
     */
    public static final int REQUEST_CODE_UPDATE_INFO = 4;

    /**
     * Created up front and dismissed at the start of both response callbacks.
     */
    private ProgressDialog  progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);
    private ErrorDialog     errorDialog;

    /**
     * Saved by onRegisterClicked and forwarded to CompleteInformationActivity after the terms
     * step.
     */
    private String email;
    private String password;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_UPDATE_INFO && resultCode == RESULT_OK)
        {
            // The singleton user is updated only when present, while the DTO below carries the
            // same values either way.
            if (UserSingleton.get().getUser() != null) {
                UserSingleton.get().getUser().setPrivateProfile(data.getBooleanExtra("EXTRA_PRIVATE_PROFILE", true));
                UserSingleton.get().getUser().setPrivacyPolicyFlag1(data.getBooleanExtra("EXTRA_COMMUNICATION", false));
                UserSingleton.get().getUser().setPrivacyPolicyFlag2(data.getBooleanExtra("EXTRA_COMMUNICATION_PARTNER", false));
            }

            // The DTO uses the same defaults as the singleton update when an extra is missing:
            // private profile true, both communication flags false.
            UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getApiKey());
            updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
            updateUserDTO.setPrivacyPolicyFlag1(data.getBooleanExtra("EXTRA_COMMUNICATION", false));
            updateUserDTO.setPrivacyPolicyFlag2(data.getBooleanExtra("EXTRA_COMMUNICATION_PARTNER", false));
            updateUserDTO.setPrivateProfile(data.getBooleanExtra("EXTRA_PRIVATE_PROFILE", true));
            updateUserDTO.setBirthday(data.getStringExtra("EXTRA_DATE_OF_BIRTH"));
            updateUserDTO.setContactEmail(data.getStringExtra("EXTRA_EMAIL"));

            // The update is fire-and-forget: every callback is empty, and the activity moves on at
            // once without waiting for the reply.
            new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String reqTag, String responseData) {}

                @Override
                public void onResponseParsed(String reqTag, Object o) {}

                @Override
                public void onResponseError(String reqTag, int statusCode) {}
            });

            Intent i = new Intent(this, MainPageActivity.class);
            i.putExtra("EXTRA_FROM_REGISTER", true);
            startActivity(i);
            finish();
        }
        else if(requestCode == 5 && resultCode == RESULT_OK)
        {
            // Request code 5 is the one VerifyConfirmListener uses to start TermsConsentActivity.
            // This branch passes that result's two consent flags, together with the credentials
            // saved in onRegisterClicked, to the next step.
            Intent i = new Intent(this, CompleteInformationActivity.class);
            i.putExtra("EXTRA_EMAIL", email);
            i.putExtra("EXTRA_PASSWORD", password);
            i.putExtra("EXTRA_COMMUNICATION", data.getBooleanExtra("EXTRA_COMMUNICATION", false));
            i.putExtra("EXTRA_COMMUNICATION_PARTNER", data.getBooleanExtra("EXTRA_COMMUNICATION_PARTNER", false));
            startActivityForResult(i, REQUEST_CODE_UPDATE_INFO);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always opens the login screen and closes this one, rather than returning to
        // whatever was underneath.
        startActivity(new Intent(this, NewLoginActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        isFullscreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        errorDialog = ErrorDialog.newInstance(R.string.register_error_user_exists, getString(R.string.alert_title_error));
        // noNet is a base-class toast, reused by onResponseError for 503 replies.
        noNet       = Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if(findViewById(R.id.fragment_container) != null)
        {
            if (savedInstanceState != null)
            {
                return;
            }

            RegisterFragment fragment = RegisterFragment.newInstance(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRegisterClicked(String email, String password)
    {
        this.email = email;
        this.password = password;
        // The credentials are stored first, and VerifyEmailListener also receives them, so the
        // code dialog can resend with the same pair.
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
        {
            UserLogic userLogic = new UserLogic();
            userLogic.verify(email, UserLogic.RegistrationType.EMAIL, new VerifyEmailListener(this, email, password));
        }
        else
        {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResponseError(String reqTag, int statusCode)
    {
        progressDialog.dismiss();
        // HTTP 503 is treated as lost connectivity; any other status gets the generic server-error
        // toast.
        if(statusCode == HttpURLConnection.HTTP_UNAVAILABLE)
        {
            noNet.show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponseParsed(String reqTag, Object data)
    {

    }

    @Override
    public void onResponseSuccess(String reqTag, String id)
    {
        progressDialog.dismiss();
        // Only the "user_register" tag is acted on; other tags just dismiss the progress dialog.
        if(reqTag.equals("user_register"))
        {
            // An id of "0" is answered with the user-exists dialog built in onCreate; any other id
            // counts as a completed registration.
            if (id.equals(String.valueOf(0)))
            {
                errorDialog.show(getSupportFragmentManager(), "USER_EXISTS_ERROR_DIALOG");
            }
            else
            {
                // The personal page is fetched only when both the singleton user and a stored user
                // id exist. Navigation to the main page happens regardless.
                if (UserSingleton.get().getUser() != null) {
                    if (app.util.AppHelpers.getUserId() != null) {
                        HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());
                    }
                }
                Intent intent = new Intent(this, MainPageActivity.class);
                intent.putExtra("EXTRA_FROM_REGISTER", true);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        forceFullScreenActivity();
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        // Returns this so the base class delivers dispatch events here; the tracker events that
        // arrive are ignored below.
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state)
    {

    }

    @Override
    public void onDismiss(ErrorDialog dialog)
    {

    }
}
