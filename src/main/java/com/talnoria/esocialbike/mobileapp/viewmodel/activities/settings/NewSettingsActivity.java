/*
 * Settings screen inside the navigation drawer, hosting SettingsFragment and locked to portrait.
 * On each resume with a logged-in user, it fetches the personal page unless the
 * PERSONAL_PAGE_OBTAINED preference is true, and refreshes the drawer header. onProfileUpdated
 * refreshes that header as well. Activity results are forwarded to the fragment found by its tag.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.SettingsFragmentListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.SettingsFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import app.util.AppHelpers;

public class NewSettingsActivity extends NavigationDrawerSingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener, SettingsFragmentListener {

    @Override
    protected int getSectionId() {
        return R.id.navigation_drawer_item_settings;
    }

    @Override
    protected Fragment createFragment(int id) {
        return SettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int id) {
        return SettingsFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setToolbarTitle(getResources().getString(R.string.SettingsActivity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results delivered to the activity are passed on to SettingsFragment so it can handle
        // requests it started. If no fragment has that tag, the result is dropped.
        Fragment fragment = getFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        if(fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (UserSingleton.get().getUser() != null) {
            // The flag defaults to false, so the fetch runs until the preference reads true.
            if (!SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false)) {
                PersonalPageLogic personalPageLogic = new PersonalPageLogic();
                personalPageLogic.getPersonalPage(AppHelpers.getUserId(), true, new PersonalPageCallback(this));
            }
            // The header is refreshed on every resume with a logged-in user, whether or not a
            // fetch started.
            refreshHeaderProfile(UserSingleton.get().getUser());
        }
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView backgroundImage = findViewById(R.id.backgroundImage);
        // If the layout has no backgroundImage view, the lookup returns null and nothing is set.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_background_default));
        }
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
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

    @Override
    public void onProfileUpdated() {
        super.onProfileUpdated();
        // Runs after the parent's handling so the header shows the current user's updated profile.
        refreshHeaderProfile(UserSingleton.get().getUser());
    }
}
