/*
 * Takes the message either as a string resource or as plain text. Both message overloads build the
 * shared arguments through create (title, button labels, listener), then each adds its own message
 * key. onCreateDialog checks which key is present. OK reaches the listener through the action
 * given to newBuilder, and Cancel reaches it through onNegative.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Asks for a confirmation: a message, a title when one is given, and an OK and a Cancel button.
 * The listener is told which button was pressed; back or an outside tap counts as Cancel.
 */
public class OkCancelDialog extends TwoButtonDialog<OkCancelDialog.OkCancelDialogListener> {

    public static final String TAG = OkCancelDialog.class.getSimpleName();

    /**
     * When this key is present it wins over ARG_MESSAGE in onCreateDialog.
     */
    private static final String ARG_MESSAGE_RES = "ARG_MESSAGE_RES";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_OK_RES = "ARG_OK_RES";
    private static final String ARG_CANCEL_RES = "ARG_CANCEL_RES";

    /**
     * Told which button closed the dialog. Cancelling does nothing unless overridden, so a lambda can
     * stand for the OK action alone.
     */
    public interface OkCancelDialogListener {
        void onOkPressed(OkCancelDialog dialog);

        default void onCancelPressed(OkCancelDialog dialog) {
        }
    }

    public static OkCancelDialog newInstance(OkCancelDialogListener listener, @StringRes int messageResId, String title) {
        // Uses the standard OK and Cancel labels.
        return newInstance(listener, messageResId, title, R.string.alert_ok, R.string.alert_cancel);
    }

    public static OkCancelDialog newInstance(OkCancelDialogListener listener, @StringRes int messageResId, String title,
                                             @StringRes int okResId, @StringRes int cancelResId) {
        OkCancelDialog dialog = create(listener, title, okResId, cancelResId);
        // requireArguments succeeds here because create has already set the bundle; adding the
        // message afterwards lets both message overloads share create.
        dialog.requireArguments().putInt(ARG_MESSAGE_RES, messageResId);
        return dialog;
    }

    public static OkCancelDialog newInstance(OkCancelDialogListener listener, String message, String title) {
        // No resource key is put, so onCreateDialog falls back to the plain ARG_MESSAGE string.
        OkCancelDialog dialog = create(listener, title, R.string.alert_ok, R.string.alert_cancel);
        dialog.requireArguments().putString(ARG_MESSAGE, message);
        return dialog;
    }

    /**
     * The listener goes into the inherited listener field, not into the arguments.
     */
    private static OkCancelDialog create(OkCancelDialogListener listener, String title, int okResId, int cancelResId) {
        OkCancelDialog dialog = new OkCancelDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_OK_RES, okResId);
        args.putInt(ARG_CANCEL_RES, cancelResId);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Example: newInstance(l, "Delete route?", null) stores only ARG_MESSAGE, so containsKey
        // fails and the plain string is shown.
        String message = args.containsKey(ARG_MESSAGE_RES) ? getString(args.getInt(ARG_MESSAGE_RES)) : args.getString(ARG_MESSAGE);
        // Whatever newBuilder hands the action as l receives this dialog in onOkPressed, so one
        // listener can tell several dialogs apart.
        AlertDialog.Builder builder = newBuilder(args.getInt(ARG_OK_RES), args.getInt(ARG_CANCEL_RES), l -> l.onOkPressed(this))
                .setMessage(message);
        // A null title, as the plain-message overload allows, leaves the dialog without a title.
        if (args.getString(ARG_TITLE) != null) {
            builder.setTitle(args.getString(ARG_TITLE));
        }
        return builder.create();
    }

    @Override
    protected void onNegative(@NonNull OkCancelDialogListener listener) {
        // Unless the listener overrides onCancelPressed, the default body does nothing.
        listener.onCancelPressed(this);
    }
}
