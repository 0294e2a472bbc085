/*
 * Shows one labelled phone number in a row built in code. newInstance copies the number out of the
 * serialized settings into a plain string argument. That argument is the single value the view,
 * the tap event and a successful save read or write. A save sends the number with the current
 * user's id through SecurityLogic, and only a server success changes the argument and the shown
 * text.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SetSecuritySettingsRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecuritySettingsResponse;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecuritySettingsActivity;

/**
 * Shows the security settings handed over in the {@link NewSecuritySettingsActivity#GET_SETTINGS_RESPONSE}
 * argument: the phone number that alarm messages go to. Tapping the number posts a
 * {@link GoToSecurityEditPhoneScreen} on the bus, and the host puts the edited number back through
 * {@link #updatePhoneNumArg(String)}, which saves it on the server.
 */
public class NewSecuritySettingsFragment extends Fragment implements NewSecuritySettingsActivity.NewPhoneNumListener {

    public static final String TAG = NewSecuritySettingsFragment.class.getSimpleName();

    /**
     * Bundle key for the number. It is rewritten after each successful save, so a later tap hands
     * the editor the saved number.
     */
    private static final String ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER";

    private TextView phoneNumberText;

    /**
     * Bus event asking the host to open the phone number editor.
     */
    public static class GoToSecurityEditPhoneScreen {

        public final String phoneNumber;

        public GoToSecurityEditPhoneScreen(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * @param args holds the {@link SecuritySettingsResponse} under
     *             {@link NewSecuritySettingsActivity#GET_SETTINGS_RESPONSE}
     */
    public static NewSecuritySettingsFragment newInstance(Bundle args) {
        NewSecuritySettingsFragment fragment = new NewSecuritySettingsFragment();
        // The caller's bundle is changed in place and becomes the fragment's arguments, so it also
        // gains the phone number key.
        SecuritySettingsResponse settings = (SecuritySettingsResponse) args.getSerializable(NewSecuritySettingsActivity.GET_SETTINGS_RESPONSE);
        // Without settings no number is stored, so the text starts empty and a tap posts an event
        // whose number is null.
        if (settings != null) {
            args.putString(ARG_PHONE_NUMBER, settings.getPhoneNumber());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = UserInterfaceHelper.fromDpToPx(inflater.getContext(), 16);
        LinearLayout phoneRow = new LinearLayout(inflater.getContext());
        phoneRow.setOrientation(LinearLayout.VERTICAL);
        phoneRow.setPadding(padding, padding, padding, padding);

        TextView label = new TextView(inflater.getContext());
        label.setText(R.string.security_settings_phone_number);
        phoneRow.addView(label);

        phoneNumberText = new TextView(inflater.getContext());
        phoneNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        phoneNumberText.setText(getArguments().getString(ARG_PHONE_NUMBER));
        phoneRow.addView(phoneNumberText);

        // The number is read at tap time, not when the view is built, so after a save the event
        // carries the new number.
        phoneRow.setOnClickListener(v -> BusManager.getInstance().post(new GoToSecurityEditPhoneScreen(getArguments().getString(ARG_PHONE_NUMBER))));
        return phoneRow;
    }

    @Override
    public void updatePhoneNumArg(String phoneNumber) {
        SecurityLogic.getInstance().setSecuritySettings(
                new SetSecuritySettingsRequest(UserSingleton.get().getUser().getUserId(), phoneNumber),
                new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String tag, String response) {
                        // Argument and text change only on success, so a failed save leaves the
                        // old number both on screen and in the next tap's event.
                        getArguments().putString(ARG_PHONE_NUMBER, phoneNumber);
                        // The reply can arrive when no view exists. The argument is still updated,
                        // so a view created later shows the saved number.
                        if (phoneNumberText != null) {
                            phoneNumberText.setText(phoneNumber);
                        }
                    }

                    @Override
                    public void onResponseError(String tag, int statusCode) {
                        // With the fragment detached there is no activity to show the toast from,
                        // so the error is dropped.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponseParsed(String tag, Object responseParsed) {
                    }
                });
    }
}
