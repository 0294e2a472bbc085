/*
 * Hosts CrashDetectionSettingsFragment as the screen's only fragment under the crash detection
 * title; the base class asks for the fragment, its tag and the title.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.CrashDetectionSettingsFragment;

/**
 * The crash detection settings, shown by {@link CrashDetectionSettingsFragment}.
 */
public class CrashDetectionSettingsActivity extends TitledSingleFragmentActivity {

    @Override
    protected Fragment createFragment(final int id) {
        // The id is ignored, since the screen holds just this one fragment.
        return CrashDetectionSettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(final int id) {
        return CrashDetectionSettingsFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.CrashDetectionSettingsActivity;
    }
}
