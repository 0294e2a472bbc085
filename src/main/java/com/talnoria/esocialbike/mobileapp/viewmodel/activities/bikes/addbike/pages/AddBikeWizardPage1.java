package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage1;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

/**
 * First page of the add-bike wizard: what to do before the search, shown by {@link AddBikeFragmentPage1}.
 */
public class AddBikeWizardPage1 extends WizardPage {

    @Override
    public Fragment createFragment(final Bundle arguments) {
        return AddBikeFragmentPage1.newInstance(arguments);
    }
}
