/*
 * OK/cancel dialog listener for the motor setup screen. Confirming takes the level adapter's
 * default values and saves them through the fragment; cancelling changes nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import java.util.List;

class MotorSetupDefaultsListener implements OkCancelDialog.OkCancelDialogListener
{
    final MotorSetupFragment fragment;

    MotorSetupDefaultsListener(MotorSetupFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onOkPressed(OkCancelDialog modalDialog)
    {
        // The second argument is passed as true for this defaults path.
        final List<Integer> motorSetup = fragment.levelAdapter.getDefaultValues();
        fragment.saveMotorSetup(motorSetup, true);
    }

    @Override
    public void onCancelPressed(OkCancelDialog modalDialog)
    {

    }
}
