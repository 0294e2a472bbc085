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
import android.view.WindowManager;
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

public class LoginPageTwoFragment extends Fragment {

    //Listener referencing the parent activity, implementing this fragment
    private LoginPageTwoFragmentListener listener;

    //Fragment's text field for the user e-mail insertion
    private TextView emailField;
    //Fragment's text field for the user password insertion
    private TextView passwordField;
    //Fragment's toolbar
    private Toolbar toolbar;
    //Fragment's button that triggers the sign in
    private Button loginButton;
    //Fragment's button that opens the Forgot Password screen
    private Button forgotPasswordButton;
    //Fragment's text change listener that enables/disables the Login Button
    private TextWatcher textWatcher;

    //Overlay shown while the soft keyboard is open; it swallows all touches
    private View overlay;
    //Handle for removing the keyboard visibility listener registered in onCreate
    private Unregistrar keyboardUnregistrar;

    //Sets up the text change listener
    public LoginPageTwoFragment() {

        // Built in the constructor, before any view exists; it only fires after onCreateView
        // attaches it, by which point emailField, passwordField and loginButton are assigned.
        textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateLoginButtonState();
            }
        };
    }

    //Update the Sign In button's enable state, checking if the text fields have valid values
    private void updateLoginButtonState() {

        // Enabled only for an e-mail accepted by FormatUtils.isValidEmail together with a
        // non-empty password. The password is not trimmed, so a single space counts as filled in.
        if (FormatUtils.isValidEmail(emailField.getText().toString()) && !"".equals(passwordField.getText().toString())) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }

    }

    /*
        Creates a new fragment instance with the given parameters.

        @param fragmentArguments The fragment's parameters.
        @return The new fragment instance.
     */
    public static LoginPageTwoFragment newInstance(Bundle fragmentArguments) {
        LoginPageTwoFragment fragment = new LoginPageTwoFragment();

        fragment.setArguments(fragmentArguments);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (LoginPageTwoFragmentListener) activity;
        } catch (ClassCastException e) {
            //The activity implementing this fragment does not implement the fragment's listener. This will cause an exception.
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no activity attached neither the input mode nor the keyboard listener is set.
        if (getActivity() != null) {
            // Resizing the window when the keyboard opens keeps the layout visible above it.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The callback reads the overlay field at the moment it fires, so it relies on
            // onCreateView having assigned it. While the keyboard is open the overlay is shown and
            // swallows touches.
            keyboardUnregistrar = KeyboardVisibilityEvent.INSTANCE.registerEventListener(
                    getActivity(),
                    open -> overlay.setVisibility(open ? View.VISIBLE : View.GONE));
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
        // The host activity must be an AppCompatActivity; the casts below throw a
        // ClassCastException otherwise.
        View view = inflater.inflate(R.layout.fragment_login_page_two, container, false);

        //Set the toolbar...
        toolbar = view.findViewById(R.id.toolbar);

        //Set the actionbar attributes and actions.
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        toolbar.setPadding(0, OSUtils.getStatusBarHeight(getActivity()), 0, 0);

        //Pull the subviews from the layout...
        loginButton = view.findViewById(R.id.btnLogin);
        emailField = view.findViewById(R.id.txtEmail);
        passwordField = view.findViewById(R.id.txtPassword);
        forgotPasswordButton = view.findViewById(R.id.forgotPassword);

        //Initially disable the Login button, since the User data is missing
        loginButton.setEnabled(false);

        //Set the Login button click action.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // Raw field text is sent without trimming, and the e-mail is passed as the
                    // username argument.
                    listener.onSignInButtonClicked(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });

        //Set the Forgot password button click action.
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onForgotPasswordClicked();
                }
            }
        });

        //Set the TextViews in the fragment to monitor their value modifications...
        emailField.addTextChangedListener(textWatcher);
        // Both fields share one watcher, so editing either one re-evaluates the button.
        passwordField.addTextChangedListener(textWatcher);

        overlay = view.findViewById(R.id.overlay);
        // The shared listener consumes every touch, so while the overlay is visible nothing
        // beneath it reacts.
        overlay.setOnTouchListener(LoginOverlayTouchListener.instance);

        //Slideshow.
        ViewPager mViewPager = view.findViewById(R.id.viewpager);
        CircleIndicator indicator = view.findViewById(R.id.circleIndicator);
        final List<SlideshowSlideItem> items = new ArrayList<>();
        // A single default slide gives the pager a page before the welcome response, or if it
        // never comes.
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
    public void onDestroy() {
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
        super.onDestroy();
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
    public interface LoginPageTwoFragmentListener {
        void onForgotPasswordClicked();

        void onSignInButtonClicked(String username, String password);
    }
}
