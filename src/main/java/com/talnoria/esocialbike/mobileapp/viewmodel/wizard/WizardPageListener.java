package com.talnoria.esocialbike.mobileapp.viewmodel.wizard;

/**
 * Told each time a {@link Wizard} shows another page.
 */
public interface WizardPageListener {

    /**
     * @param index the position of the page now shown
     * @param page  the page now shown
     */
    void onPageChanged(int index, WizardPage page);
}
