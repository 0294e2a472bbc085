/*
 * Shows route settings: a measurement unit row and two tinted switches. Tapping the row opens a
 * single-choice dialog preset to the user's current unit, and its choice and confirm listeners
 * share a one-element array for the pick. toggleMeasurementUnit asks the server to flip the user's
 * unit. It leaves the label to UpdateProfileResponseListener, which refreshes it once the reply is
 * parsed; onResume also refreshes it whenever the fragment returns.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import app.util.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RoutesSettingsFragment extends Fragment {

    public static final String TAG = RoutesSettingsFragment.class.getSimpleName();

    private RelativeLayout measurementUnitLayout;
    private TextView measurementUnitText;

    private SwitchCompat recordRouteSwitch;
    private SwitchCompat automaticShareSwitch;

    static void showMeasurementUnitDialog(RoutesSettingsFragment fragment) {
        final String[] userChoiceItems = fragment.getResources().getStringArray(R.array.meas_unit_items);

        AlertDialog.Builder userTypeBuilder = new AlertDialog.Builder(fragment.getActivity());

        userTypeBuilder.setTitle(fragment.getResources().getString(R.string.setting_meas_unit_title));

        // The user's metric flag picks the preset row (0 metric, 1 imperial) and which listener
        // classes the dialog uses; both branches start the shared selection array at false.
        if (UserSingleton.get().getUser().isMetric()) {
            //index 0: metrics, 1: imperial
            final boolean[] userSelection = {false};

            userTypeBuilder.setSingleChoiceItems(userChoiceItems, 0, new RoutesPositiveChoiceListener(fragment, userSelection));

            userTypeBuilder.setPositiveButton(fragment.getResources().getString(R.string.setting_meas_unit_ok_btn), new RoutesConfirmListener(fragment, userSelection));

            userTypeBuilder.setNegativeButton(fragment.getResources().getString(R.string.setting_ko_btn), new RoutesCancelDismissListener(fragment));
        } else {
            //index 0: metrics, 1: imperial
            final boolean[] userSelection = {false};

            userTypeBuilder.setSingleChoiceItems(userChoiceItems, 1, new RoutesNegativeChoiceListener(fragment, userSelection));

            userTypeBuilder.setPositiveButton(fragment.getResources().getString(R.string.setting_meas_unit_ok_btn), new RoutesNegativeConfirmListener(fragment, userSelection));

            userTypeBuilder.setNegativeButton(fragment.getResources().getString(R.string.setting_ko_btn), new RoutesDismissListener(fragment));
        }

        AlertDialog mAlertDialog = userTypeBuilder.create();

        // The dialog stays unfocusable while it is shown, so its decor can take the activity's
        // system UI visibility before it gains focus; the flag is cleared afterwards so the dialog
        // accepts input.
        mAlertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A failure to show is only recorded to Crashlytics; the window setup below still runs.
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        mAlertDialog.getWindow().getDecorView().setSystemUiVisibility(
                fragment.getActivity().getWindow().getDecorView().getSystemUiVisibility());

        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    static void toggleMeasurementUnit(RoutesSettingsFragment fragment) {
        if (ConnectionHelper.isConnected(fragment.getActivity())) {
            // Builds a profile update with the user's id, API key and fbId, and the metric flag
            // set to the opposite of the current one; nothing changes locally until the reply
            // arrives.
            UpdateUserDTO userDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getApiKey());

            userDTO.setFbId(UserSingleton.get().getUser().getFbId());
            userDTO.setMetric(!UserSingleton.get().getUser().isMetric());
            new PersonalPageLogic().updateProfile(userDTO, false, new UpdateProfileResponseListener(fragment));
        } else {
            // Offline, no request is made and a toast says so.
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }

    final void updateMeasurementUnitLabel() {
        // Null before onCreateView has run, in which case the call does nothing.
        if (measurementUnitText != null) {
            // The label follows AppHelpers.isMetricUnits, not the user object that the dialog
            // reads.
            final int position = AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia;
            measurementUnitText.setText(position);
        }
    }

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static RoutesSettingsFragment newInstance() {
        RoutesSettingsFragment fragment = new RoutesSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_routes_settings, container, false);

        //Configure the click events.
        measurementUnitLayout = view.findViewById(R.id.measurement_unit_id);
        measurementUnitText = view.findViewById(R.id.measurement_unit);

        measurementUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Present the user choices via dialog.
                showMeasurementUnitDialog(RoutesSettingsFragment.this);
            }
        });

        recordRouteSwitch = view.findViewById(R.id.record_route_switch);
        automaticShareSwitch = view.findViewById(R.id.automatic_share_switch);

        // The two switches only get the default thumb and track tints here.
        DrawableCompat.setTintList(recordRouteSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(automaticShareSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(recordRouteSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_default));
        DrawableCompat.setTintList(automaticShareSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_default));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label each time the fragment resumes, so a unit changed while it was
        // paused shows up.
        updateMeasurementUnitLabel();
    }
}
