package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

/**
 * Holds the fragment tag under which the bike detail screen shows its remove-bike confirmation.
 * Nothing else of a share dialog is used.
 */
public final class SimpleShareDialog {

    public static final String TAG = SimpleShareDialog.class.getSimpleName();

    private SimpleShareDialog() {
    }
}
