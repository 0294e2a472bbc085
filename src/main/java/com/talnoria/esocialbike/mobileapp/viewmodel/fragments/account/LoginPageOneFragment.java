package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PresentationLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ChooseTutorialActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class LoginPageOneFragment extends Fragment implements FacebookManager.FacebookManagerLoginListener {

	public static final String TAG = LoginPageOneFragment.class.getSimpleName();

	// Listener referencing the activity implementing the fragment.
	private LoginPageOneFragmentListener listener;

	//Fragment's button that opens the Sign In screen
	private Button loginButton;
	//Fragment's button that opens the Sign Up screen
	private Button registerButton;
	//Fragment's view that displays the Terms Of Service message
	private TextView termsView;

	/**
	 * Parameters go through setArguments so the framework can restore them when it re-creates the
	 * fragment; params may be null.
	 */
	public static LoginPageOneFragment newInstance(Bundle params) {
		LoginPageOneFragment fragment = new LoginPageOneFragment();

		fragment.setArguments(params);

		return fragment;
	}

	/*
		Wrap a string inside a HTML "font" tag.
		@param s The string to wrap tag in.
		@param color The color of the html font tag, in hex with # (i.e. "#00a0b0").
		@return The string wrapped inside a colored "font" HTML tag.
	 */
	private String wrapInColorFont(String s, String color) {
		// The color is inserted without quotes and s is not escaped, so any markup inside s is
		// parsed as well. Example: ("Terms", "#4688a6") gives <font color=#4688a6>Terms</font>.
		return "<font color=" + color + ">" + s + "</font>";

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed on to the shared Facebook callback manager, whatever its
		// requestCode, so a login started from this fragment can complete.
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook activity result handler
		ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the activity does not implement the listener, listener stays null and the null
			// checks below skip every click and Facebook callback.
			listener = (LoginPageOneFragmentListener) activity;
		} catch (ClassCastException e) {
			//The activity implementing this fragment does not implement the fragment's listener. This will cause an exception.
		}
	}

	/**
	 * Triggered when the system identifies the fragment's UI for the first time.
	 *
	 * @param inflater           The view inflater from the Android framework.
	 * @param container          This view's parent container.
	 * @param savedInstanceState This fragment's saved instance state.
	 * @return This fragment's view reference.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_page_one, container, false);


		termsView = (TextView) view.findViewById(R.id.termsConditionPrivacyAlert);

		//Set the links to be highlighted in the terms alert message
		String privacyPolicy = wrapInColorFont(getString(R.string.login_first_page_privacy), "#4688a6");
		// Both links use the same color; the strings are only marked up here and rendered by
		// Html.fromHtml further down.
		String termsOfService = wrapInColorFont(getString(R.string.login_first_page_terms), "#4688a6");

		Button fbLoginButton = (Button) view.findViewById(R.id.login_button_facebook);
		// The button text joins two strings, each with its own font and both at size 16.
		UserInterfaceHelper.combineMultipleStringWithSize(getActivity(), getString(R.string.continue_with) + " ", getString(R.string.facebook), R.string.font_path_light, R.string.font_path_medium, 16, 16, fbLoginButton);
		fbLoginButton.setOnClickListener(view1 -> {
			// Login only starts when a connection is present; otherwise a short toast is shown and
			// nothing else happens.
			if (ConnectionHelper.isConnected(getActivity())) {
				// This fragment is passed as the login listener, so the outcome arrives in
				// onFacebookLoginCanceled, onFacebookLoginError or onFacebookLoginSuccess.
				FacebookManager.getInstance().login(getActivity(), LoginPageOneFragment.this);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
			}
		});


		// The text reads: privacy link, the "and" string, terms link, separated by spaces;
		// fromHtml turns the font tags into colored text.
		termsView.setText(Html.fromHtml(AppHelpers.newBuilderPair(privacyPolicy, " ")
				.append(getString(R.string.login_first_page_and)).append(" ")
				.append(termsOfService).toString()));

		// The whole text is one click target, so tapping either link calls onPrivacyPolicyClicked.
		termsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onPrivacyPolicyClicked();
				}
			}
		});

		loginButton = (Button) view.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onLoginClicked();
				}
			}
		});

		registerButton = (Button) view.findViewById(R.id.goToRegister);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onRegisterClicked();
				}
			}
		});

		//Slideshow
		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		CircleIndicator indicator = view.findViewById(R.id.circleIndicator);
		final List<SlideshowSlideItem> items = new ArrayList<>();
		// The pager starts with a single default slide so it has a page to show before the welcome
		// response arrives, or if it never does.
		items.add(new SlideshowSlideItem());
		final SlideshowPagerAdapter mSlideshowPagerAdapter =
				new SlideshowPagerAdapter(view.getContext(), items);
		mViewPager.setAdapter(mSlideshowPagerAdapter);
		if (indicator != null) {
			indicator.setViewPager(mViewPager);
		}

		new PresentationLogic().getWelcome(new VolleyResponseListener() {
			@Override
			public void onResponseParsed(String TAG, Object pojo) {
				// nothing to do
			}

			@Override
			public void onResponseSuccess(String TAG, String response) {
				ScreenPresentationResponse fetchedResponse = (ScreenPresentationResponse) AppHelpers.parseJson(response, ScreenPresentationResponse.class);
				// A null or empty list keeps the current slides; otherwise the list is replaced
				// entirely and the adapter notified.
				if (fetchedResponse.getList() != null && !fetchedResponse.getList().isEmpty()) {
					items.clear();
					for (ScreenPresentationDTO dto : fetchedResponse.getList()) {
						SlideshowSlideItem item = new SlideshowSlideItem(dto.getImageLink(), dto.getTitle(), dto.getDescription(), dto.getIconLink());
						items.add(item);
					}

					mSlideshowPagerAdapter.notifyDataSetChanged();
				}
			}

			// Errors are ignored, leaving the default slide in place.
			@Override
			public void onResponseError(String TAG, int code) {
			}
		});

		ImageView helpView = view.findViewById(R.id.help);
		helpView.setOnClickListener(v -> {

			// Connectivity is checked against the application context; with no connection only a
			// toast is shown.
			if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

				Intent intent = new Intent(getActivity(), ChooseTutorialActivity.class);
				startActivity(intent);

			} else {

				AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
			}
		});

		return view;
	}

	@Override
	public void onDetach() {
		// Cleared before super.onDetach so callbacks arriving after detach find null and do
		// nothing.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onFacebookLoginCanceled() {
		if (listener != null) {
			listener.onFacebookLoginCanceled();
		}
	}

	@Override
	public void onFacebookLoginError(String errorMessage) {
		// The listener hears of the error first, then the Facebook session is logged out; with no
		// listener attached neither happens.
		if (listener != null) {
			listener.onFacebookLoginError(errorMessage);
			FacebookManager.getInstance().logOut();
		}
	}

	@Override
	public void onFacebookLoginSuccess(LoginFacebookRequest facebookRequest) {
		if (listener != null) {
			listener.onFacebookLoginSuccess(facebookRequest);
		}
	}

	/**
	 * Activity implementing this fragment must implement this interface
	 * and its methods in order to radio to the current implementation.
	 */
	public interface LoginPageOneFragmentListener {
		void onFacebookLoginCanceled();

		void onFacebookLoginError(String errorMessage);

		void onFacebookLoginSuccess(LoginFacebookRequest facebookRequest);

		void onPrivacyPolicyClicked();

		void onLoginClicked();

		void onRegisterClicked();
	}
}
