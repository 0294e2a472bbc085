/*
 * Hosts the fragment that edits the custom crash-alert message and saves it to the user's profile.
 * The fragment reports the typed text through onMessageChange. An empty text or no connection only
 * shows a toast. Otherwise the text is packed into a CrashParam inside an EsbParam on an
 * UpdateUserDTO and sent with PersonalPageLogic.updateProfile. A progress dialog covers the
 * request, and the activity finishes once the response is parsed.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.CrashParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.EsbParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.CrashDetectionEditAlertMessageFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;

import app.util.AppHelpers;

public class CrashDetectionEditAlertMessageActivity
        extends SingleFragmentActivity
        implements BaseActivity.OnDispatchActivityEventListener,
        CrashDetectionEditAlertMessageFragment.CrashDetectionEditMessageListener {

    /**
     * Built once per activity instance. It is shown just before the profile update and dismissed
     * in both the error and the parsed callbacks, so any new response path must dismiss it too.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);

    @Override
    protected Fragment createFragment(int position) {
        // The position is ignored; this activity returns the same kind of edit fragment for every
        // position.
        return CrashDetectionEditAlertMessageFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int position) {
        return CrashDetectionEditAlertMessageFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.keep_me_safe));
        putFragmentContainerUnderToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView v = findViewById(R.id.backgroundImage);
        // Uses a fixed background drawable rather than a user image, and colours the toolbar only
        // when SingleFragmentActivity has created it.
        v.setImageDrawable(getResources().getDrawable(R.drawable.esb_bg));
        ViewGroup mToolbar = this.mToolbar;
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }


    @Override
    public void onDispatchTrackerEvent(BaseActivity.OnDispatchActivityEventListener.TrackerState state) {
        // Ordinal 2 is the alarm state
        switch (state.ordinal()) {
            case 2:
                tintLayoutForAlarm(true);
                break;
            // Every other tracker state clears the alarm tint.
            default:
                tintLayoutForAlarm(false);
                break;
        }
    }

    @Override
    public void onMessageChange(String message) {
        // Null and empty texts are rejected before the connection check, so nothing is sent and
        // the screen stays open.
        if (message == null || message.isEmpty()) {
            Toast.makeText(this, R.string.empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        if(ConnectionHelper.isConnected(this)) {
            // The request carries the stored user id and API key, plus the fbId of the user cached
            // in UserSingleton.
            String id = AppHelpers.getUserId();
            String apikey = AppHelpers.getApiKey();
            UpdateUserDTO updateUserDTO = new UpdateUserDTO(id, apikey);

            CrashParam crashParam = new CrashParam();
            crashParam.setCustomCrashMsg(message);
            EsbParam esbParam = new EsbParam();
            esbParam.setCrash(crashParam);
            // Saving a custom message also marks crash detection as enabled.
            crashParam.setCrashEnabled(true);
            updateUserDTO.setEsbParam(esbParam);
            updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());

            progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);

            new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
                @Override
                public void onResponseError(String errorMessage, int statusCode) {
                    progressDialog.dismiss();
                    Toast.makeText(CrashDetectionEditAlertMessageActivity.this,
                            R.string.alert_server_error,
                            Toast.LENGTH_SHORT).show();
                }

                // Left empty: the dialog is dismissed and the screen closed only in
                // onResponseParsed.
                @Override
                public void onResponseSuccess(String requestTag, String result) {
                }

                @Override
                public void onResponseParsed(String requestTag, Object object) {
                    progressDialog.dismiss();
                    CrashDetectionEditAlertMessageActivity.this.finish();
                }
            });
        } else {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
