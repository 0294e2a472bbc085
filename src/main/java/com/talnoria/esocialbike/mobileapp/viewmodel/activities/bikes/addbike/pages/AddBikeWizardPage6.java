package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage6;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

/**
 * Sixth page of the add-bike wizard: the request to the owner of a bike already registered, shown by {@link AddBikeFragmentPage6}.
 */
public class AddBikeWizardPage6 extends WizardPage {

    @Override
    public Fragment createFragment(final Bundle arguments) {
        return AddBikeFragmentPage6.newInstance(arguments);
    }
}
