package com.talnoria.esocialbike.mobileapp.viewmodel.wizard;

import android.app.Fragment;
import android.os.Bundle;

/**
 * One step of a {@link Wizard}: it makes the {@link Fragment} that shows the step.
 */
public abstract class WizardPage {

    /**
     * @param arguments what the step before handed over (null for the first step)
     * @return a new Fragment showing this step, with the given arguments
     */
    public abstract Fragment createFragment(Bundle arguments);
}
