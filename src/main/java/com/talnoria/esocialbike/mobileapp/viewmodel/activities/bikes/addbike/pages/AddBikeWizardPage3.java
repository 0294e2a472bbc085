package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage3;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

/**
 * Third page of the add-bike wizard: the connection to the chosen bike, shown by {@link AddBikeFragmentPage3}.
 */
public class AddBikeWizardPage3 extends WizardPage {

    @Override
    public Fragment createFragment(final Bundle arguments) {
        return AddBikeFragmentPage3.newInstance(arguments);
    }
}
