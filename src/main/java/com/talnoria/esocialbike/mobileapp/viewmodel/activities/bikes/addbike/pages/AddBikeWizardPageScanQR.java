package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPageScanQR;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

/**
 * Page of the add-bike wizard where the serial of the bike is typed or its QR code scanned, shown by {@link AddBikeFragmentPageScanQR}.
 */
public class AddBikeWizardPageScanQR extends WizardPage {

    @Override
    public Fragment createFragment(final Bundle arguments) {
        return AddBikeFragmentPageScanQR.newInstance(arguments);
    }
}
