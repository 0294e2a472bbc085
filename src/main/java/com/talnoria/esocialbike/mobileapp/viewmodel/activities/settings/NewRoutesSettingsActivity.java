/*
 * Hosts RoutesSettingsFragment as the screen's only fragment under the route settings title; the
 * base class asks for the fragment, its tag and the title.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.RoutesSettingsFragment;

/**
 * The route settings, shown by {@link RoutesSettingsFragment}.
 */
public class NewRoutesSettingsActivity extends TitledSingleFragmentActivity {

    @Override
    protected Fragment createFragment(final int id) {
        // The id is ignored, since the screen holds just this one fragment.
        return RoutesSettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(final int id) {
        return RoutesSettingsFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.NewRoutesSettingsActivity;
    }
}
