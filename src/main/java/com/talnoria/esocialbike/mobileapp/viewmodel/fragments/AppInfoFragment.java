/*
 * Shows the app information screen and routes each of its rows to a destination. onCreateView
 * inflates the layout and attaches click handlers: the FAQ row opens the FAQ address from the
 * application settings in an external viewer, the privacy row opens TermsConsentActivity, the
 * contacts row opens ContactsActivity, and the tutorial row opens ChooseTutorialActivity only when
 * a network connection is present. It also writes the version label into its text view before
 * returning the view.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import app.util.AppHelpers;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ChooseTutorialActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ContactsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;

/**
 * A {@link Fragment} subclass to get application information.
 */
public class AppInfoFragment extends Fragment {

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// MEMBERS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * The tag.
	 */
	public static final String TAG = AppInfoFragment.class.getSimpleName();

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
		// Inflated with attachToRoot false because the framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_app_info, container, false);

		RelativeLayout privacyPolicyText = (RelativeLayout) view.findViewById(R.id.privacy_policy);
		View contactsText = view.findViewById(R.id.contacts);

		view.findViewById(R.id.faq).setOnClickListener(v -> {

			/* Use an Intent to enter the FAQ website */
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The FAQ address is read from the application settings at click time, so a changed
			// setting applies without recreating the view, and ACTION_VIEW lets the system choose
			// which app opens it.
			intent.setData(Uri.parse(ApplicationSingleton.getApplication().getSettings().getUrlToFAQ()));
			startActivity(intent);
		});

		privacyPolicyText.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), TermsConsentActivity.class);
			// TermsConsentActivity receives the boolean extra under the key EXTRA_FOR_UPDATE, set
			// to true on this path.
			intent.putExtra("EXTRA_FOR_UPDATE", true);
			startActivity(intent);
		});

		// Contacts
		contactsText.setOnClickListener(v -> startActivity(new Intent(getActivity(), ContactsActivity.class)));

		// Tutorial
		RelativeLayout tutorialBtn = (RelativeLayout) view.findViewById(R.id.tutorial);
		tutorialBtn.setOnClickListener(v -> {
			// Connectivity is checked on each tap, not when the view is built. When offline, a
			// short toast is shown and no activity starts.
			if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
				Intent chooseTutorialService = new Intent(getActivity(), ChooseTutorialActivity.class);
				startActivity(chooseTutorialService);
			} else {
				AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
			}
		});

		TextView appVersion = (TextView) view.findViewById(R.id.app_version);
		// The version text fills the placeholder in the app_info_positional resource through
		// String.format, so that resource must contain exactly one placeholder that accepts a
		// string.
		appVersion.setText(String.format(getString(R.string.app_info_positional), "3.9.0"));

		return view;
	}

}
