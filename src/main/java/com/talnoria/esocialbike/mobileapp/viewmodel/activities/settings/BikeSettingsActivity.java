/*
 * Hosts BikeSettingsFragment as the screen's only fragment under the bike settings title,
 * supplying the fragment, its tag and the title to the base class.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.BikeSettingsFragment;

/**
 * The settings of the current bike, shown by {@link BikeSettingsFragment}.
 */
public class BikeSettingsActivity extends TitledSingleFragmentActivity {

    @Override
    protected Fragment createFragment(final int id) {
        // Built with its plain constructor, so the fragment gets no arguments; the id is not used.
        return new BikeSettingsFragment();
    }

    @Override
    protected String getFragmentTag(final int id) {
        return BikeSettingsFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.BikeSettingsActivity;
    }
}
