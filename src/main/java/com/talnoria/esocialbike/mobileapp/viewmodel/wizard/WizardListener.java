package com.talnoria.esocialbike.mobileapp.viewmodel.wizard;

/**
 * Told when a {@link Wizard} is done.
 */
public interface WizardListener {

    void onWizardFinished();
}
