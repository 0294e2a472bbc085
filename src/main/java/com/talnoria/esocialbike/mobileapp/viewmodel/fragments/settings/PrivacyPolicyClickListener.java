package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;

/**
 * Settings entry for the privacy policy: asks the server for it. The fragment opens the policy
 * screen from the "loginGet_privacy_policy" reply, or with placeholder text when offline.
 */
class PrivacyPolicyClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    PrivacyPolicyClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LoginLogic.get().getPrivacyPolicySettings(fragment);
    }
}
