/*
 * Builds the main settings menu, where each row opens a settings screen and some rows first check
 * user state or make a server call. Rows tied to a bike are hidden when the cached user has no
 * owned bike or no current bike. The rows left visible get alternating backgrounds, which are
 * applied again in onResume. As a VolleyResponseListener, the fragment opens the security screen
 * with the parsed settings or the privacy policy screen with the returned text when a response
 * succeeds, and on errors it shows a toast or falls back to placeholder policy text.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import app.util.AppHelpers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecuritySettingsResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.AccountSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.BikeSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewRoutesSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecuritySettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.gson.Gson;

/**
 * Fragment displaying options in Settings activity
 */
public class SettingsFragment extends Fragment implements VolleyResponseListener, ErrorDialog.ErrorDialogListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    //region  Layout objects
    private RelativeLayout routeSettingLayout;
    private RelativeLayout securitySettingLayout;
    private RelativeLayout pushSettingLayout;
    private RelativeLayout privacyPolicyLayout;
    private RelativeLayout crashDetectionLayout;
    private LinearLayout settingsContainer;
    private View accountSettingsView;
    private RelativeLayout bikeSettingsLayout;

    //endregion

    //region onClick

    private void openAccountSettings() {
        // Demo accounts get an error dialog instead of the account screen, which needs the
        // activity to be a BaseActivity for its support fragment manager; with no cached user or
        // no activity, the screen opens directly.
        if(UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount() && getActivity() != null) {
           ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity)getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
        }
        else {
            Intent i = new Intent(getActivity(), AccountSettingsActivity.class);
            startActivity(i);
        }
    }

    private void openBikeSettings() {
        Intent i = new Intent(getActivity(), BikeSettingsActivity.class);
        startActivity(i);
    }

    private void openCrashDetectionSettings() {
        Intent i = new Intent(getActivity(), CrashDetectionSettingsActivity.class);
        startActivity(i);
    }

    //endregion

    //region Custom solution to mimic the way ListView organizes rows background
    private void updateRowBackgrounds(LinearLayout settingsContainer) {
        // Rows are walked in layout order, and visibleChildCount counts only rows not GONE, so
        // colours alternate over what the user sees rather than over all children.
        final int childCount = settingsContainer.getChildCount();

        // Apply background color
        int visibleChildCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = settingsContainer.getChildAt(i);

            // Bike-dependent rows are hidden when a user is cached and has a null or zero owned
            // bike count, or has no current bike; with no cached user nothing is hidden. This
            // method never makes a row visible again.
            if (UserSingleton.get().getUser() != null && ((UserSingleton.get().getUser().getOwnedBikeNumber() == null || UserSingleton.get().getUser().getOwnedBikeNumber() == 0) || UserSingleton.get().getCurrentBike() == null)) {

                if (child.getId() == R.id.route_setting
                        || child.getId() == R.id.security_setting
                        || child.getId() == R.id.push_setting
                        || child.getId() == R.id.crash_detection
                        || child.getId() == R.id.bike_settings) {

                    child.setVisibility(View.GONE);
                }
            }

            if (child.getVisibility() != View.GONE) {
                // Even visible positions get solid_white and odd ones alarm_route_box_color; with
                // rows A, B and C where B is gone, A is white and C takes the second colour.
                if (visibleChildCount % 2 == 0) {
                    child.setBackgroundColor(getActivity().getResources().getColor(R.color.solid_white));
                } else {
                    child.setBackgroundColor(getActivity().getResources().getColor(R.color.alarm_route_box_color));
                }

                visibleChildCount++;
            }
        }
    }
    //endregion


    //region Constructors/Lifecycle methods
    public static SettingsFragment newInstance() {
        // The arguments bundle is empty and nothing in this class reads it.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Bind layout components

        routeSettingLayout = (RelativeLayout) rootView.findViewById(R.id.route_setting);
        securitySettingLayout = (RelativeLayout) rootView.findViewById(R.id.security_setting);
        pushSettingLayout = (RelativeLayout) rootView.findViewById(R.id.push_setting);
        privacyPolicyLayout = (RelativeLayout) rootView.findViewById(R.id.privacy_policy);
        crashDetectionLayout = (RelativeLayout)rootView.findViewById(R.id.crash_detection);
        accountSettingsView = rootView.findViewById(R.id.account_settings);
        settingsContainer = (LinearLayout) rootView.findViewById(R.id.settings_fragment_container);
        bikeSettingsLayout = rootView.findViewById(R.id.bike_settings);

        // The security row can appear only for a cached user with a plus bike, and even then its
        // visibility value comes from the security_settings_code integer resource;
        // updateRowBackgrounds may still hide it afterwards.
        if (UserSingleton.get().getUser() != null
                && UserSingleton.get().getUser().userHasPlusBike()) {

            securitySettingLayout.setVisibility(getResources().getInteger(R.integer.security_settings_code));
        } else {
            securitySettingLayout.setVisibility(View.GONE);
        }

        if (routeSettingLayout != null) {
            routeSettingLayout.setOnClickListener(v -> {

                // Route settings open only once the PERSONAL_PAGE_OBTAINED preference is true;
                // while it is missing or false the user gets a toast instead.
                boolean idPersonalPageObtained = SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED",
                        false);
                if (idPersonalPageObtained) {
                    Intent i = new Intent(getActivity(), NewRoutesSettingsActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), R.string.personal_page_no_data, Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (securitySettingLayout != null) {
            securitySettingLayout.setOnClickListener(v -> {
                // The security screen is not opened here: the settings are requested with this
                // fragment as the listener, and the screen opens from onResponseSuccess.
                SecurityLogic.getInstance()
                        .getSecuritySettings(UserSingleton.get().getUser().getUserId(), SettingsFragment.this);
            });
        }

        if (pushSettingLayout != null) {
            pushSettingLayout.setOnClickListener(new PersonalPageClickListener(this));
        }

        if (privacyPolicyLayout != null) {
            privacyPolicyLayout.setOnClickListener(new PrivacyPolicyClickListener(this));
        }

        if (crashDetectionLayout != null) {
            crashDetectionLayout.setOnClickListener(v -> openCrashDetectionSettings());
        }

        if (accountSettingsView != null) {
            accountSettingsView.setOnClickListener(v -> openAccountSettings());
        }

        if (bikeSettingsLayout != null) {
            bikeSettingsLayout.setOnClickListener(v -> openBikeSettings());
        }

        // Update rows background
        updateRowBackgrounds(settingsContainer);
        return rootView;
    }

    @Override
    public void onResponseParsed(String tag, Object responseParsed) {

    }

    @Override
    public void onResponseError(String tag, int statusCode) {
        // Responses that arrive after the fragment has detached are dropped, since the toasts and
        // intents need an activity.
        if (getActivity() == null) {
            return;
        }
        // Privacy policy requests fall back to a placeholder on 503
        if (tag.equals("loginGet_privacy_policy")) {
            // A 503 on the privacy policy request opens the policy screen with local placeholder
            // text and the same caller extra as the success path; any other status gets a toast.
            if (statusCode == 503) {
                Intent i = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
                i.putExtra("privacy", getString(R.string.privacy_policy_placeholder));
                i.putExtra("caller", NewSettingsActivity.class.getSimpleName());
                startActivity(i);
            } else {
                Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponseSuccess(String tag, String response) {
        if (getActivity() == null) {
            return;
        }
        Gson gson = new Gson();
        // Responses are told apart by tag, and any tag other than the two handled here is ignored.
        if (tag.equals("securityGetSettings")) {

            // Gson parses the JSON body into SecuritySettingsResponse, which then travels as an
            // intent extra, so putExtra needs the type to be Serializable or Parcelable.
            SecuritySettingsResponse getSettingsResponse = gson.fromJson(response, SecuritySettingsResponse.class);
            // Launch security settings activity
            Intent i = new Intent(getActivity(), NewSecuritySettingsActivity.class);
            i.putExtra("GET_SETTINGS_RESPONSE", getSettingsResponse);
            startActivity(i);

        } else if (tag.equals("loginGet_privacy_policy")) {
            Intent i = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
            // For the privacy policy, the raw response string is passed on as the policy text.
            i.putExtra("privacy", response);
            i.putExtra("caller", NewSettingsActivity.class.getSimpleName());
            startActivity(i);
        }
    }

    @Override
    public void onDismiss(ErrorDialog dialog) {

    }


    @Override
    public void onResume() {
        super.onResume();

        // settingsContainer is null until onCreateView has bound it; running again here catches
        // bike changes made while another screen was open, though only to hide rows.
        if (settingsContainer != null) {
            updateRowBackgrounds(settingsContainer);
        }
    }

    /**
     * A single no-argument callback; nothing in this class implements or calls it.
     */
    public interface TwitterConnectionListener {
        void onSuccess();
    }
    //endregion
}
