package com.talnoria.esocialbike.mobileapp.viewmodel.wizard;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Shows a row of {@link WizardPage}s one at a time in a container of an {@link Activity}.
 * <p>
 * Each step forward goes on the back stack of the FragmentManager, named by the index of the page
 * it shows, so stepping back returns to the page the user came from (also after a jump with
 * {@link #navigateForward(Bundle, int)}) and the wizard finds its place again when the activity
 * is recreated.
 */
public class Wizard {

    private final Activity activity;
    private final WizardPage[] pages;
    private final int containerId;
    private final WizardPageListener pageListener;
    private final WizardListener wizardListener;

    private int currentIndex;
    private boolean confirmationDialogOpen;

    private Wizard(final Builder builder) {
        this.activity = builder.activity;
        this.pages = builder.pages;
        this.containerId = builder.containerId;
        this.pageListener = builder.pageListener;
        this.wizardListener = builder.wizardListener;
    }

    /**
     * Shows the first page, or, when the activity is recreated, takes the page that the restored
     * FragmentManager shows.
     *
     * @param arguments the arguments of the first page
     * @param restored  whether the activity is recreated from a saved state
     */
    public void init(final Bundle arguments, final boolean restored) {
        final FragmentManager fragmentManager = activity.getFragmentManager();
        if (restored) {
            final int count = fragmentManager.getBackStackEntryCount();
            currentIndex = count == 0 ? 0 : Integer.parseInt(fragmentManager.getBackStackEntryAt(count - 1).getName());
        } else {
            currentIndex = 0;
            fragmentManager.beginTransaction()
                    .replace(containerId, pages[0].createFragment(arguments))
                    .commit();
            notifyPageChanged();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Shows the next page.
     */
    public void navigateNext(final Bundle arguments) {
        navigateForward(arguments, 1);
    }

    /**
     * Shows the page {@code steps} places after the current one.
     */
    public void navigateForward(final Bundle arguments, final int steps) {
        currentIndex += steps;
        activity.getFragmentManager().beginTransaction()
                .replace(containerId, pages[currentIndex].createFragment(arguments))
                .addToBackStack(String.valueOf(currentIndex))
                .commit();
        notifyPageChanged();
    }

    /**
     * Shows the page the user came from; does nothing on the first page.
     */
    public void navigatePrevious() {
        final FragmentManager fragmentManager = activity.getFragmentManager();
        final int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            return;
        }
        fragmentManager.popBackStack();
        currentIndex = count == 1 ? 0 : Integer.parseInt(fragmentManager.getBackStackEntryAt(count - 2).getName());
        notifyPageChanged();
    }

    /**
     * Shows the first page again.
     */
    public void returnToFirst() {
        final FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        currentIndex = 0;
        notifyPageChanged();
    }

    /**
     * Tells the {@link WizardListener} that the wizard is done.
     */
    public void finishWizard() {
        if (wizardListener != null) {
            wizardListener.onWizardFinished();
        }
    }

    public boolean isConfirmationDialogOpen() {
        return confirmationDialogOpen;
    }

    public void setConfirmationDialogOpen(final boolean confirmationDialogOpen) {
        this.confirmationDialogOpen = confirmationDialogOpen;
    }

    private void notifyPageChanged() {
        if (pageListener != null) {
            pageListener.onPageChanged(currentIndex, pages[currentIndex]);
        }
    }

    /**
     * Builds a {@link Wizard} over the pages given, in their order.
     */
    public static class Builder {

        private final Activity activity;
        private final WizardPage[] pages;
        private int containerId;
        private WizardPageListener pageListener;
        private WizardListener wizardListener;

        public Builder(final Activity activity, final WizardPage... pages) {
            this.activity = activity;
            this.pages = pages;
        }

        /**
         * @param containerId the id of the view in which the pages are shown
         */
        public Builder containerId(final int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder pageListener(final WizardPageListener pageListener) {
            this.pageListener = pageListener;
            return this;
        }

        public Builder wizardListener(final WizardListener wizardListener) {
            this.wizardListener = wizardListener;
            return this;
        }

        public Wizard build() {
            return new Wizard(this);
        }
    }
}
