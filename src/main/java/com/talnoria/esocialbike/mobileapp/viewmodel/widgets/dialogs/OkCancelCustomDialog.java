package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Asks for a confirmation with a title, a message, and a Confirm and a Cancel button, and tells
 * the listener which one was pressed. Back or an outside tap counts as Cancel.
 */
public class OkCancelCustomDialog extends TwoButtonDialog<OkCancelCustomDialog.OkCancelCustomDialogListener> {

    public static final String TAG = OkCancelCustomDialog.class.getSimpleName();

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public interface OkCancelCustomDialogListener {
        void onConfirmPressed();

        void onCancelPressed();
    }

    public static OkCancelCustomDialog newInstance(OkCancelCustomDialogListener listener, String title, String message) {
        OkCancelCustomDialog dialog = new OkCancelCustomDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilder(R.string.alert_ok, R.string.alert_cancel, OkCancelCustomDialogListener::onConfirmPressed)
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .create();
    }

    @Override
    protected void onNegative(@NonNull OkCancelCustomDialogListener listener) {
        listener.onCancelPressed();
    }
}
