package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Asks for a confirmation with a title, a message, and a Confirm and a Cancel button, and tells
 * the listener which one was pressed. Back or an outside tap counts as Cancel.
 */
public class OkCancelCustomDialog extends AppDialog<OkCancelCustomDialog.OkCancelCustomDialogListener> {

    public static final String TAG = OkCancelCustomDialog.class.getSimpleName();

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    private OkCancelCustomDialogListener listener;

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

    @Override
    public OkCancelCustomDialogListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirmPressed();
                    }
                })
                .setNegativeButton(R.string.alert_cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancelPressed();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelPressed();
        }
    }
}
