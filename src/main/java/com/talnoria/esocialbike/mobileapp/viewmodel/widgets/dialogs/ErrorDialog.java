package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Shows a message, with a title when one is given, and an OK button. When the dialog goes away its
 * listener is told; without one, a host activity that implements {@link ErrorDialogListener} is.
 */
public class ErrorDialog extends AppDialog<ErrorDialog.ErrorDialogListener> {

    public static final String TAG = ErrorDialog.class.getSimpleName();

    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TITLE = "ARG_TITLE";

    /**
     * Kept in a field, so a dialog recreated by the system falls back to the host activity.
     */
    private ErrorDialogListener listener;

    /**
     * Told when the dialog is dismissed, by its button or by back.
     */
    public interface ErrorDialogListener {
        void onDismiss(ErrorDialog dialog);
    }

    public static ErrorDialog newInstance(@StringRes int messageResId) {
        return newInstance(messageResId, null, null);
    }

    public static ErrorDialog newInstance(@StringRes int messageResId, String title) {
        return newInstance(messageResId, title, null);
    }

    public static ErrorDialog newInstance(@StringRes int messageResId, String title, ErrorDialogListener listener) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageResId);
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    /**
     * True while the dialog window is on screen.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public ErrorDialogListener getListener() {
        if (listener == null && getActivity() instanceof ErrorDialogListener) {
            return (ErrorDialogListener) getActivity();
        }
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(requireArguments().getInt(ARG_MESSAGE))
                .setPositiveButton(R.string.alert_ok, null);
        String title = requireArguments().getString(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Read before super, which starts removing the fragment from its activity.
        ErrorDialogListener dismissListener = getListener();
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }
}
