package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage5;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

/**
 * Fifth page of the add-bike wizard: the data of the owner, and the bike is added, shown by {@link AddBikeFragmentPage5}.
 */
public class AddBikeWizardPage5 extends WizardPage {

    @Override
    public Fragment createFragment(final Bundle arguments) {
        return AddBikeFragmentPage5.newInstance(arguments);
    }
}
