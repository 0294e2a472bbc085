/*
 * Shows the bike settings screen, which currently holds a single motor setup button. Its click
 * handler checks three cases in order: a logged-in demo account, then whether a bike is connected
 * over Bluetooth, then whether the controller's thrust factor data is well formed.
 * MotorSetupActivity opens only when all three checks pass. Each failing case shows its own
 * ErrorDialog through the host's support fragment manager.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import app.util.AppHelpers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.MotorSetupActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

/**
 * A {@link Fragment} subclass to access settings by buttons.
 */
public class BikeSettingsFragment extends Fragment {

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// MEMBERS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * The tag.
	 */
	public static final String TAG = BikeSettingsFragment.class.getSimpleName();

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// INHERITED METHODS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @see android.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bike_settings, container, false);

		/* Get the views related to the setting buttons */
		View motorSetupButton = view.findViewById(R.id.motor_setup);

		motorSetupButton.setOnClickListener(v -> {
			// All three conditions must hold for the demo alert. With no logged-in user or no
			// attached activity, control falls through to the connection check even for a demo
			// account.
			if ((UserSingleton.get().getUser() != null) && (AppHelpers.isDemoAccount()) && getActivity() != null) {
				// The host must be a BaseActivity, because the dialog is shown through its support
				// fragment manager. Any other host makes the cast fail.
				ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
			} else if (BTConnectionManager.isBikeConnected()) {
				// The thrust factor list must be non-null, non-empty, and hold exactly twice its
				// first element plus one entries. For example, a first element of 3 requires 7
				// entries in total, so a list of 6 or 8 entries shows the "not available" warning
				// instead.
				if ((DataLoggerLogic.get().getControllerLiveData().getThrustFactor() != null) && !DataLoggerLogic.get().getControllerLiveData().getThrustFactor().isEmpty() && (DataLoggerLogic.get().getControllerLiveData().getThrustFactor().size() == (DataLoggerLogic.get().getControllerLiveData().getThrustFactor().get(0) * 2) + 1)) {
					startActivity(new Intent(getActivity(), MotorSetupActivity.class));
				} else {
					// The bike is connected but the thrust factor data does not have the expected
					// shape, so a warning is shown instead of opening motor setup.
					ErrorDialog.newInstance(R.string.motor_tuning_not_available, getString(R.string.alert_title_warning)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
				}
			} else {
				// No bike is connected, so motor tuning cannot start and a warning dialog explains
				// why.
				ErrorDialog.newInstance(R.string.motor_tuning_not_connected, getString(R.string.alert_title_warning)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
			}
		});

		return view;
	}

}
