package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PresentationLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationResponse;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class RegisterFragment extends Fragment {

	private RegisterFragmentListener listener;
	//Fragment's text field for the user e-mail insertion
	private TextView emailField;
	//Fragment's text field for the user password insertion
	private TextView passwordField;
	//Fragment's text field for the user password confirmation
	private TextView confirmPasswordField;
	//Fragment's button that triggers the registration
	private Button registerButton;
	//Text listener that updates the register button's enabled state
	private TextWatcher textWatcher;
	//Releases the keyboard listener registered for the current view
	private Unregistrar keyboardUnregistrar;


	public RegisterFragment() {
		// Runs only after onCreateView attaches it to the fields, by which point the fields and
		// registerButton are assigned.
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Nothing to do here
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateRegisterButtonState();
			}

			@Override
			public void afterTextChanged(Editable s) {
				//Nothing to do here
			}
		};
	}

	//Update the Register button's enable state, checking if the text fields have valid values and if both inserted passwords match
	private void updateRegisterButtonState() {
		// Enabled only when the e-mail passes FormatUtils.isValidEmail and both passwords are
		// non-empty and identical. Example: "abc" and "abc" enables it; "abc" and "abC" does not.
		// The comparison is exact, with no trimming.
		if (FormatUtils.isValidEmail(emailField.getText().toString()) && !"".equals(passwordField.getText().toString()) &&
				!"".equals(confirmPasswordField.getText().toString()) && passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}
	}


	/*
		Creates a new fragment instance with the given parameters.

		@param fragmentArguments The fragment's parameters.
		@return The new fragment instance.
	 */
	public static RegisterFragment newInstance(Bundle fragmentArguments) {
		RegisterFragment fragment = new RegisterFragment();

		fragment.setArguments(fragmentArguments);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (RegisterFragmentListener) activity;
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
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container, false);

		emailField = view.findViewById(R.id.registrationEmail);
		passwordField = view.findViewById(R.id.registrationPassword);
		confirmPasswordField = view.findViewById(R.id.registrationConfirmPassword);
		registerButton = view.findViewById(R.id.registerButton);

		emailField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);
		// All three fields share the watcher, so a change to the confirmation alone also re-checks
		// the button.
		confirmPasswordField.addTextChangedListener(textWatcher);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener != null) {
					// Only the first password is sent; the confirmation serves only to enable the
					// button.
					listener.onRegisterClicked(emailField.getText().toString(), passwordField.getText().toString());
				}
			}
		});

		//Set the toolbar...
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		// The host activity must be an AppCompatActivity; the cast above throws a
		// ClassCastException otherwise.
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setTitle("");
		activity.getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
		// Top padding equal to the status bar height keeps the toolbar content below the status
		// bar.
		toolbar.setPadding(0, OSUtils.getStatusBarHeight(activity), 0, 0);

		//Slideshow.
		ViewPager mViewPager = view.findViewById(R.id.viewpager);
		View overlay = view.findViewById(R.id.overlay);
		// While visible, the overlay consumes every touch; its visibility follows the keyboard, as
		// set up below.
		overlay.setOnTouchListener(RegisterOverlayTouchListener.instance);
		CircleIndicator indicator = view.findViewById(R.id.circleIndicator);
		final List<SlideshowSlideItem> items = new ArrayList<>();
		final SlideshowPagerAdapter mSlideshowPagerAdapter =
				new SlideshowPagerAdapter(view.getContext(), items);
		// A single default slide gives the pager a page before the welcome response, or if it
		// never comes.
		items.add(new SlideshowSlideItem());
		mViewPager.setAdapter(mSlideshowPagerAdapter);
		if (indicator != null) {
			indicator.setViewPager(mViewPager);
		}

		// Registered each time the view is created, against this view's overlay, which is shown
		// only while the keyboard is open.
		keyboardUnregistrar = KeyboardVisibilityEvent
				.INSTANCE.registerEventListener(
						getActivity(),
						open -> overlay.setVisibility(open ? View.VISIBLE : View.GONE));

		new PresentationLogic().getWelcome(new VolleyResponseListener() {
			@Override
			public void onResponseParsed(String TAG, Object pojo) {
				// nothing to do
			}

			@Override
			public void onResponseSuccess(String TAG, String response) {
				ScreenPresentationResponse fetchedResponse = (ScreenPresentationResponse) AppHelpers.parseJson(response, ScreenPresentationResponse.class);
				// A null or empty list keeps the default slide; otherwise the list is replaced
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

		return view;
	}

	@Override
	public void onDestroyView() {
		if (keyboardUnregistrar != null) {
			keyboardUnregistrar.unregister();
			keyboardUnregistrar = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Cleared before super.onDetach so clicks after detach find null and do nothing.
		listener = null;
		super.onDetach();
	}

	/**
	 * Activity implementing this fragment must implement this interface
	 * and its methods in order to radio to the current implementation.
	 */
	public interface RegisterFragmentListener {
		void onRegisterClicked(String username, String password);
	}
}
