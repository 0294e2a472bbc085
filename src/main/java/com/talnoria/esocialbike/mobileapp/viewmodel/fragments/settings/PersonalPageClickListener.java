/*
 * Click handler that opens PushNotificationsActivity only when a stored flag says personal page
 * data has been obtained; otherwise it shows a short toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.PushNotificationsActivity;

class PersonalPageClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    PersonalPageClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The flag is read on each click and defaults to false when it was never stored, so in
        // that case the toast is shown.
        if (SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false)) {
            Intent personalPageIntent = new Intent(fragment.getActivity(), PushNotificationsActivity.class);
            fragment.startActivity(personalPageIntent);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.personal_page_no_data, Toast.LENGTH_SHORT).show();
        }
    }

}
