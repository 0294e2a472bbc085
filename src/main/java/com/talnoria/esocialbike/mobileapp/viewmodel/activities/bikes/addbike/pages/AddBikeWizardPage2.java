package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage2;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

/**
 * Second page of the add-bike wizard: the search for the bikes nearby, shown by {@link AddBikeFragmentPage2}.
 */
public class AddBikeWizardPage2 extends WizardPage {

    @Override
    public Fragment createFragment(final Bundle arguments) {
        return AddBikeFragmentPage2.newInstance(arguments);
    }
}
