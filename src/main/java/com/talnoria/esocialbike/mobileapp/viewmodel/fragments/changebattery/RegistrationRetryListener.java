package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

/**
 * Answers the dialog shown when registering the new battery failed. OK writes the registration
 * again; Cancel gives up, dropping the connection and showing the connection error, which closes
 * the screen.
 */
class RegistrationRetryListener implements OkCancelDialog.OkCancelDialogListener {

    final ChangeBatteryFragment fragment;

    RegistrationRetryListener(ChangeBatteryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        fragment.processNextCommand();
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
        ChangeBatteryFragment.showGenericConnectionError(fragment);
    }
}
