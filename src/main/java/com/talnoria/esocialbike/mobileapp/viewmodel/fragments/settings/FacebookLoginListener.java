/*
 * Handles the outcome of a Facebook login started from the account settings screen. Success shows
 * the connected name and turns the Facebook switch on, while an error resets the switch through
 * AccountSettingsFragment and shows a toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.view.View;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;

class FacebookLoginListener implements FacebookManager.FacebookManagerLoginListener {

    final AccountSettingsFragment fragment;
    FacebookLoginListener(final AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFacebookLoginSuccess(final LoginFacebookRequest loginFacebookRequest) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.facebookText.setVisibility(View.VISIBLE);
        // Name and surname are joined with a single space and inserted into the
        // facebook_connected_with format string.
        final String fbName = loginFacebookRequest.getName() + " " + loginFacebookRequest.getSurname();
        fragment.facebookText.setText(String.format(fragment.getString(R.string.facebook_connected_with), fbName));
        // The switch listener is removed while the switch is checked from code, so
        // onFacebookSwitchChanged does not run, and is restored afterwards.
        fragment.facebookSwitch.setOnCheckedChangeListener(null);
        fragment.facebookSwitch.setChecked(true);
        fragment.facebookSwitch.setOnCheckedChangeListener(fragment::onFacebookSwitchChanged);
    }

    @Override
    public void onFacebookLoginError(final String error) {
        if (fragment.getActivity() == null) {
            return;
        }
        AccountSettingsFragment.resetFacebookSwitch(fragment);
        Toast.makeText(fragment.getActivity(), R.string.facebook_login_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookLoginCanceled() {
    }
}
