/*
 * Title and message travel in the fragment arguments. onCreateDialog can therefore rebuild the
 * same dialog after the system recreates the fragment. No listener is involved.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Shows an explanation: a title, a message and an OK button.
 */
public class ShowInfoDialog extends DialogFragment {

    public static final String TAG = ShowInfoDialog.class.getSimpleName();

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    /**
     * Either text may be null; it is passed to the builder unchanged.
     */
    public static ShowInfoDialog newInstance(String title, String message) {
        ShowInfoDialog dialog = new ShowInfoDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.alert_ok, null)
                .create();
    }
}
