/*
 * Hosts one profile-editing fragment on a non-fullscreen single-fragment screen and passes events
 * between that fragment, two picker dialogs and the calling screen. The fragment calls back
 * through EditProfileActivityListener to open the sex dialog or to report a finished update, which
 * ends the activity with RESULT_OK. The dialogs answer here. The sex choice is written straight
 * into the gender field, looked up by view id. A chosen country goes to whatever
 * EditProfileListener the fragment registered through attachFragmentListener. Tracker events from
 * the base activity swap the background gradients and the alarm sound together.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.EditProfileActivityListener;
import com.talnoria.esocialbike.mobileapp.model.Country;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivityNoFullScreen;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.EditProfileFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SelectCountryDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SexEditProfileDialog;

public class NewEditProfileActivity extends SingleFragmentActivityNoFullScreen
        implements BaseActivity.OnDispatchActivityEventListener, EditProfileActivityListener,
        SexEditProfileDialog.SelectSexDialogListener, SelectCountryDialog.OnCountrySelectedListener {

    public static final String TAG = NewEditProfileActivity.class.getSimpleName();

    public static final String SEX = "sex";

    /**
     * Set only by attachFragmentListener and null until the fragment registers, so country choices
     * made before that are ignored.
     */
    private EditProfileListener editProfileListener;

    public interface EditProfileListener {
        void onCountrySelected(Country country);
    }

    /**
     * A later call replaces the earlier listener; only one receiver of country choices exists at a
     * time.
     */
    public void attachFragmentListener(EditProfileListener editProfileListener) {
        this.editProfileListener = editProfileListener;
    }

    @Override
    protected Fragment createFragment(int position) {
        // Builds a fresh fragment with an empty argument bundle on each call; position is not
        // used.
        return EditProfileFragment.newInstance(new Bundle());
    }

    @Override
    protected String getFragmentTag(int position) {
        // onActivityResult uses this same tag to find the fragment again, so the two must match.
        return EditProfileFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.PersonalPageFragment));
        // The null check covers themes without an action bar; when the bar is present, its up
        // arrow is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Returning this registers the activity itself as the receiver of onDispatchTrackerEvent
        // calls from the base class.
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(BaseActivity.OnDispatchActivityEventListener.TrackerState trackerState) {
        // Only the tracker state with ordinal 2 tints the layout for the alarm
        if (trackerState.ordinal() != 2) {
            tintLayoutForAlarm(false);
        } else {
            tintLayoutForAlarm(true);
        }
    }

    private void tintLayoutForAlarm(boolean alarm) {
        // Looked up on each call; it and mOverlayImage always get the same drawable, so both
        // layers switch together with the sound.
        ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        if (alarm) {
            mediaPlayerHelpers.handleAlarmSound(1);
            mOverlayImage.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.deep_gradient_alarm_horizontal));
            backgroundImage.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.deep_gradient_alarm_horizontal));
        } else {
            mediaPlayerHelpers.handleAlarmSound(0);
            mOverlayImage.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
            backgroundImage.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
        }
    }

    @Override
    protected void setUpToolbarImage() {
        // No toolbar image; the background is set in tintLayoutForAlarm
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handed to the fragment found by tag; if no fragment with that tag is
        // attached, only the activity sees the result.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up navigation behaves exactly like the back button.
                onBackPressed();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void updateProfileAfterFBSync() {
    }

    @Override
    public void onUpdateProfile() {
        // The intent carries no data; only the OK result code reports that the profile was
        // updated.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onOpenSexDialog(String currentSex) {
        // The current value is passed under the SEX key so the dialog receives the existing
        // choice.
        Bundle bundle = AppHelpers.newBundleWithString(SEX, currentSex);

        SexEditProfileDialog dialog = SexEditProfileDialog.getInstance();
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), SexEditProfileDialog.TAG);
    }

    @Override
    public void onSelected(SexEditProfileDialog sexDialog) {
        // Codes are compared without regard to case, so m and M match; any code other than M, F or
        // D leaves the gender field as it was.
        if (sexDialog.getSexSelected().equalsIgnoreCase("M")) {
            EditText editText = (EditText) findViewById(R.id.editGender);
            editText.setText(getString(R.string.editProfileMaleVerbose));
        } else if (sexDialog.getSexSelected().equalsIgnoreCase("F")) {
            EditText editText = (EditText) findViewById(R.id.editGender);
            editText.setText(getString(R.string.editProfileFemaleVerbose));
        } else if (sexDialog.getSexSelected().equalsIgnoreCase("D")) {
            EditText editText = (EditText) findViewById(R.id.editGender);
            editText.setText(getString(R.string.edit_p_diver));
        }
    }

    @Override
    public void onCancel(SexEditProfileDialog sexDialog) {

    }

    @Override
    public void onSelected(Country country) {
        // Forwarded to the fragment's listener, which applies the country; with no listener
        // attached the choice is ignored.
        if (editProfileListener != null) editProfileListener.onCountrySelected(country);
    }
}
