/*
 * A dialog fragment that keeps the destination name in its arguments and the close listener in a
 * field. onCreateDialog formats the message from that argument. The button callback and onCancel
 * both lead to the same single listener call, so either way of closing reports once.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Tells that turn-by-turn navigation to the given destination is not available yet. Closing it,
 * by its button or by back, calls the listener.
 */
public class NavigatorComingSoonDialog extends AppDialog<NavigatorComingSoonDialog.OnCloseListener> {

    public static final String TAG = NavigatorComingSoonDialog.class.getSimpleName();

    private static final String ARG_DESTINATION = "ARG_DESTINATION";

    /**
     * Set only by newInstance and not stored in the arguments, so it is null on a fragment the
     * system recreated; each call site checks for null.
     */
    private OnCloseListener listener;

    public interface OnCloseListener {
        void onClose();
    }

    public static NavigatorComingSoonDialog newInstance(String destinationName, OnCloseListener listener) {
        NavigatorComingSoonDialog dialog = new NavigatorComingSoonDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DESTINATION, destinationName);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public OnCloseListener getListener() {
        // Returns the field as is, with no fallback to the host activity.
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The destination name from the arguments is passed as the format argument of
        // navigator_coming_soon.
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(getString(R.string.navigator_coming_soon, requireArguments().getString(ARG_DESTINATION)))
                .setPositiveButton(R.string.close, (dialog, which) -> {
                    // The button closes the dialog without cancelling it, so onCancel does not run
                    // and the listener is called here instead.
                    if (listener != null) {
                        listener.onClose();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs on back or an outside tap, not on the button, so the two paths never both call
        // onClose.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClose();
        }
    }
}
