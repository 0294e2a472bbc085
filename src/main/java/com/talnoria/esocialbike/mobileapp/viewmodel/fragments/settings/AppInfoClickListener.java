/*
 * Opens AppInfoActivity when its view is clicked, building an explicit Intent from the settings
 * fragment's host activity and starting it through the fragment.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.Intent;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.viewmodel.activities.AppInfoActivity;

class AppInfoClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    AppInfoClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Intent infoIntent = new Intent(fragment.getActivity(), AppInfoActivity.class);
        fragment.startActivity(infoIntent);
    }

}
