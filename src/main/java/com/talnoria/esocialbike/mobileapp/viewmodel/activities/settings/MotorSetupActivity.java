/*
 * Hosts MotorSetupFragment as the screen's only fragment under the motor setup title, supplying
 * the fragment, its tag and the title to the base class.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.MotorSetupFragment;

/**
 * The motor setup of the connected bike, shown by {@link MotorSetupFragment}.
 */
public class MotorSetupActivity extends TitledSingleFragmentActivity {

    @Override
    protected Fragment createFragment(final int id) {
        // Built with its plain constructor, so the fragment gets no arguments; the id is not used.
        return new MotorSetupFragment();
    }

    @Override
    protected String getFragmentTag(final int id) {
        return MotorSetupFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.MotorSetupActivity;
    }
}
