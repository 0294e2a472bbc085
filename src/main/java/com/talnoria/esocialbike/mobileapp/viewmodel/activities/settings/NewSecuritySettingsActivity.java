/*
 * Hosts NewSecuritySettingsFragment and handles its request to edit the phone number.
 * createFragment copies the GET_SETTINGS_RESPONSE extra from the intent into the fragment's
 * arguments and keeps the fragment as the NewPhoneNumListener. While the activity is resumed it is
 * registered on the event bus, so a GoToSecurityEditPhoneScreen event either shows the
 * demo-account error or opens the edit screen for a result. onActivityResult then passes the new
 * number back to the fragment.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.NewSecuritySettingsFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.squareup.otto.Subscribe;

import app.util.AppHelpers;

public class NewSecuritySettingsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * Used both as the request code and as the result code the edit screen must return.
     */
    public static final int OPEN_EDIT_PHONE = 1;

    /**
     * Assigned only in createFragment and used in onActivityResult.
     */
    private NewPhoneNumListener phoneNumListener;

    public static final String GET_SETTINGS_RESPONSE = "GET_SETTINGS_RESPONSE";

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected Fragment createFragment(int id) {

        Bundle args = new Bundle();
        args.putSerializable(GET_SETTINGS_RESPONSE, getIntent().getSerializableExtra(GET_SETTINGS_RESPONSE));
        NewSecuritySettingsFragment fragment = NewSecuritySettingsFragment.newInstance(args);
        // The cast requires the fragment to implement NewPhoneNumListener, or a ClassCastException
        // is thrown here.
        phoneNumListener = (NewPhoneNumListener) fragment;
        return fragment;
    }

    @Override
    protected String getFragmentTag(int id) {
        return NewSecuritySettingsFragment.TAG;
    }

    /**
     * Delivered only between onResume and onPause, when the activity is registered on the bus.
     */
    @Subscribe
    public void navigateToEditPhoneNumberScreen(NewSecuritySettingsFragment.GoToSecurityEditPhoneScreen event) {
        // A logged-in demo account gets an error dialog and never reaches the edit screen.
        if (UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount()) {
            ErrorDialog.newInstance(R.string.demo_account_alert).show(getSupportFragmentManager(), ErrorDialog.TAG);
        } else {
            Intent intent = new Intent(NewSecuritySettingsActivity.this, NewSecurityEditPhoneNumberActivity.class);

            intent.putExtra("PHONE_NUMBER", event.phoneNumber);

            this.startActivityForResult(intent, OPEN_EDIT_PHONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code must equal OPEN_EDIT_PHONE rather than RESULT_OK, so the edit screen has
        // to finish with that value for the number to be updated.
        if (requestCode == OPEN_EDIT_PHONE && resultCode == OPEN_EDIT_PHONE) {
            // Phone number just edited, update the text in the field
            phoneNumListener.updatePhoneNumArg((String) data.getCharSequenceExtra("PHONE_NUMBER"));
        }
    }

    public interface NewPhoneNumListener {

        void updatePhoneNumArg(String phoneNumber);
    }

    /**
     * Activity lifecycle methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.security_toolbar_title));
        putFragmentContainerUnderToolbar();
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called explicitly after the default back handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits event delivery to the
        // foreground period and keeps the calls balanced.
        BusManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    /**
     * Implementation of BaseActivity abstract methods
     */

    @Override
    protected void setUpToolbarImage() {
        ImageView backgroundImage = findViewById(R.id.backgroundImage);
        backgroundImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.esb_background_default));
        ViewGroup mToolbar = this.mToolbar;
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
        // Only the alarm state (third constant) tints the layout
        if (state.ordinal() != 2) {
            tintLayoutForAlarm(false);
        } else {
            tintLayoutForAlarm(true);
        }
    }

    // Connected to the back arrow on the action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow takes the same path as the system back button.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
