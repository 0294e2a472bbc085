/*
 * Collects the user's consent to the privacy policy, the terms and conditions, and two optional
 * communication settings. Checking either mandatory switch calls invalidateOptionsMenu, which
 * reruns onPrepareOptionsMenu; the confirm item stays enabled only while both mandatory switches
 * are checked. Confirming passes only the two optional switch states to the host through
 * TermsConsentFragmentListener, which one of the two onAttach overloads binds. The terms and
 * privacy texts fetch the policy settings from the server and open NewPrivacyPolicyActivity with
 * the JSON response. When created with the update flag, the mandatory switches are locked on and
 * the optional ones are preloaded from the current user's flags.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;

/**
 * A {@link Fragment} for the terms and conditions and privacy policy consent.
 */
public class TermsConsentFragment extends Fragment {


	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// MEMBERS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * The tag.
	 */
	public static final String TAG = TermsConsentFragment.class.getSimpleName();

	/**
	 * Set in onAttach only when the host implements the interface. Otherwise it stays null and the
	 * confirm action does nothing.
	 */
	private TermsConsentFragmentListener listener;
	/**
	 * These switch fields are assigned in onCreateView and then read by the menu callbacks, so
	 * those callbacks depend on the view having been created.
	 */
	private SwitchCompat privacyPolicySwitch;
	private SwitchCompat termsAndConditionSwitch;
	private SwitchCompat optionalSettingOneSwitch;
	private SwitchCompat optionalSettingTwoSwitch;
	/**
	 * The same key is written by newInstance and read in onCreateView.
	 */
	private static final String ARG_FOR_UPDATE = "ARG_FOR_UPDATE";

	/**
	 * loadPrivacyAnchor is passed through to NewPrivacyPolicyActivity. It is true for the privacy
	 * text and false for the terms text.
	 */
	private void showPrivacyPolicy(boolean loadPrivacyAnchor) {
		if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
			// The request is asynchronous, so the fragment may already be detached when the
			// response arrives.
			LoginLogic.get().getPrivacyPolicySettings(new VolleyResponseListener() {
				@Override
				public void onResponseSuccess(String tag, String responseJson) {

					// When the fragment has lost its activity, the response is dropped and nothing
					// is launched.
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
						// The raw response JSON is handed over as is, together with the anchor
						// flag and the simple name of NewLoginActivity as the caller.
						intent.putExtra("privacy", responseJson);
						intent.putExtra("LOAD_PRIVACY_ANCHOR", loadPrivacyAnchor);
						intent.putExtra("caller", NewLoginActivity.class.getSimpleName());
						startActivity(intent);
					}

				}

				@Override
				public void onResponseError(String tag, int httpStatusCode) {
					// Every error status shows the same server-error toast. The status code does
					// not change the message.
					AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
				}

				@Override
				public void onResponseParsed(String tag, Object object) {
				}
			});
		} else {
			// The request is not sent when offline. Only a short no-network toast appears.
			AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
		}
	}


	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// CONSTRUCTOR
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	public TermsConsentFragment() {

	}

	public static TermsConsentFragment newInstance(boolean toUpdate) {
		TermsConsentFragment fragment = new TermsConsentFragment();
		Bundle args = new Bundle();
		// onCreateView reads this flag through getArguments(). An instance made with the bare
		// constructor has no arguments and would fail there, so newInstance is the required entry
		// point.
		args.putBoolean(ARG_FOR_UPDATE, toUpdate);
		fragment.setArguments(args);
		return fragment;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// INHERITED METHODS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @see Fragment#onAttach(Context)
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		/* Bind the listener to the proper interface */
		if (context instanceof TermsConsentFragmentListener) {
			// This overload and the Activity overload below bind the listener in the same way, so
			// the host is captured whichever one the platform calls.
			listener = (TermsConsentFragmentListener) context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment and the confirm item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.confirm_button, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_terms_consent, container, false);

		LinearLayout settingsFragmentContainer = (LinearLayout) view.findViewById(R.id.settings_fragment_container);

		TextView promotionalCommunicationText = (TextView) view.findViewById(R.id.promotional_communication_text);
		TextView promotionalPartnerCommunicationText = (TextView) view.findViewById(R.id.promotional_communication_partner_text);
		TextView termsConditionText = (TextView) view.findViewById(R.id.terms_and_condition_text);
		TextView privacyPolicyText = (TextView) view.findViewById(R.id.privacy_policy_text);

		// The terms text opens the policy without the anchor, and the privacy text opens it with
		// the anchor.
		termsConditionText.setOnClickListener(v -> showPrivacyPolicy(false));
		privacyPolicyText.setOnClickListener(v -> showPrivacyPolicy(true));
		// Renders the two privacy strings in the privacy text view, combining the medium and light
		// font paths.
		UserInterfaceHelper.mediumAndLightFontFamily(view.getContext(), getString(R.string.privacy_policy), getString(R.string.privacy_policy_second),
				R.string.font_path_medium, R.string.font_path_light, privacyPolicyText, true, true, false);

		// Private policy
		privacyPolicySwitch = (SwitchCompat) view.findViewById(R.id.privacy_policy_switch);
		termsAndConditionSwitch = (SwitchCompat) view.findViewById(R.id.terms_and_condition_switch);

		// Optional settings
		optionalSettingOneSwitch = (SwitchCompat) view.findViewById(R.id.optional_setting_one_switch);
		optionalSettingTwoSwitch = (SwitchCompat) view.findViewById(R.id.optional_setting_two_switch);

		/* listener for switches */
		privacyPolicySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

			// Invalidating the menu makes the framework call onPrepareOptionsMenu again, which
			// recomputes whether confirm is enabled. getActivity() is called without a null check
			// here.
			getActivity().invalidateOptionsMenu();
		});

		termsAndConditionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			getActivity().invalidateOptionsMenu();
		});

		String positional1 = String.format(getString(R.string.agree_promotional_communication), getString(R.string.app_label));
		// The leading space separates the "optional" label from the agreement sentence once the
		// two are combined.
		String positional2 = new StringBuilder().append(" ").append(getString(R.string.optional_field)).toString();

		// Joins the agreement sentence and the optional label into one styled text, with separate
		// fonts, sizes and a color for the second part.
		UserInterfaceHelper.combineMultipleStringWithSizeAndColor(view.getContext(), positional1, positional2,
				R.string.font_path_light, R.string.font_path_medium, 14, 9, promotionalCommunicationText, 0, R.color.color_esb_blue);

		positional1 = String.format(getString(R.string.agree_promotional_communication_partner), getString(R.string.app_label));
		positional2 = new StringBuilder().append(" ").append(getString(R.string.optional_field)).toString();

		UserInterfaceHelper.combineMultipleStringWithSizeAndColor(view.getContext(), positional1, positional2,
				R.string.font_path_light, R.string.font_path_medium, 14, 9, promotionalPartnerCommunicationText, 0, R.color.color_esb_blue);


		// Gives the visible rows alternating backgrounds, counting only rows that are not GONE.
		// For example, with rows visible, gone, visible, visible, the first row is white, the
		// third uses the alternate color and the fourth is white again.
		int switchViewChildCount = settingsFragmentContainer.getChildCount();
		int count = 0;
		for (int i = 0; i < switchViewChildCount; i++) {
			if (settingsFragmentContainer.getChildAt(i).getVisibility() != View.GONE) {
				if (count % 2 == 0) {

					settingsFragmentContainer.getChildAt(i).setBackgroundColor(getActivity().getResources().getColor(R.color.solid_white));
				} else {
					settingsFragmentContainer.getChildAt(i).setBackgroundColor(getActivity().getResources().getColor(R.color.alarm_route_box_color));
				}
				count++;
			}
		}
		// From privacy into settings
		if(getArguments().getBoolean(ARG_FOR_UPDATE)) {
			privacyPolicySwitch.setChecked(true);
			termsAndConditionSwitch.setChecked(true);

			privacyPolicySwitch.setEnabled(false);
			termsAndConditionSwitch.setEnabled(false);

			// A null flag on the user counts as not consented and leaves the optional switch off.
			optionalSettingOneSwitch.setChecked(UserSingleton.get().getUser().getPrivacyPolicyFlag1() == null ? false : UserSingleton.get().getUser().getPrivacyPolicyFlag1());
			optionalSettingTwoSwitch.setChecked(UserSingleton.get().getUser().getPrivacyPolicyFlag2() == null ? false : UserSingleton.get().getUser().getPrivacyPolicyFlag2());

		}



		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_confirm:
				if (listener != null) {
					// Only the optional states are reported. The mandatory ones are implied,
					// because confirm is enabled only when both are checked.
					listener.onConfirm(optionalSettingOneSwitch.isChecked(), optionalSettingTwoSwitch.isChecked());
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The confirm item is enabled only when both mandatory switches are on. With privacy on
		// and terms off, it stays disabled.
		menu.findItem(R.id.action_confirm).setEnabled(privacyPolicySwitch.isChecked() && termsAndConditionSwitch.isChecked());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		/* Bind the listener to the proper interface */
		if (activity instanceof TermsConsentFragmentListener) {
			// This is the older Activity-based attach. It applies the same interface check as the
			// Context overload.
			listener = (TermsConsentFragmentListener) activity;
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// INNER CLASSES
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Interface used to bind to the listener the events of this {@link Fragment}.
	 */
	public interface TermsConsentFragmentListener {

		/**
		 * On User press the confirm button.
		 */
		void onConfirm(boolean consent3, boolean consent4);


	}

}
