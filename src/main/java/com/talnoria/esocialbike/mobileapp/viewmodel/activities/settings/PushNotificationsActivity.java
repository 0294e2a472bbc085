/*
 * Hosts PushNotificationsSettingsFragment as the screen's only fragment under the push
 * notification title; the base class asks for the fragment, its tag and the title.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.PushNotificationsSettingsFragment;

/**
 * The push notification settings, shown by {@link PushNotificationsSettingsFragment}.
 */
public class PushNotificationsActivity extends TitledSingleFragmentActivity {

    @Override
    protected Fragment createFragment(final int id) {
        // The id is ignored, since the screen holds just this one fragment.
        return PushNotificationsSettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(final int id) {
        return PushNotificationsSettingsFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.PushNotificationsActivity;
    }
}
