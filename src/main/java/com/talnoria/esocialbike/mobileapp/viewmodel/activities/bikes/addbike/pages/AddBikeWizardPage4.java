package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage4;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

/**
 * Fourth page of the add-bike wizard: the data of the new bike, shown by {@link AddBikeFragmentPage4}.
 */
public class AddBikeWizardPage4 extends WizardPage {

    @Override
    public Fragment createFragment(final Bundle arguments) {
        return AddBikeFragmentPage4.newInstance(arguments);
    }
}
