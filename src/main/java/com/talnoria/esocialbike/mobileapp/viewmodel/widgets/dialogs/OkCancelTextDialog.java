package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Asks for one line of text: a title, an optional message, a text field holding the given text,
 * and an OK and a Cancel button. OK hands the typed text to the listener; back or an outside tap
 * counts as Cancel.
 */
public class OkCancelTextDialog extends TwoButtonDialog<OkCancelTextDialog.OkCancelDialogListener> {

    public static final String TAG = OkCancelTextDialog.class.getSimpleName();

    private static final String ARG_MESSAGE_RES = "ARG_MESSAGE_RES";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_TEXT = "ARG_TEXT";

    public interface OkCancelDialogListener {
        void onOkPressed(OkCancelTextDialog dialog, String input);

        void onCancelPressed(OkCancelTextDialog dialog);
    }

    /**
     * @param messageResId the message above the field, or 0 for none
     * @param text         the text the field starts with
     */
    public static OkCancelTextDialog newInstance(OkCancelDialogListener listener, @StringRes int messageResId, String title, String text) {
        OkCancelTextDialog dialog = new OkCancelTextDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES, messageResId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final EditText input = new EditText(requireActivity());
        input.setSingleLine(true);
        input.setText(args.getString(ARG_TEXT));
        input.setSelection(input.getText().length());

        AlertDialog.Builder builder = newBuilder(R.string.alert_ok, R.string.alert_cancel, l -> l.onOkPressed(this, input.getText().toString()))
                .setTitle(args.getString(ARG_TITLE))
                .setView(input);
        if (args.getInt(ARG_MESSAGE_RES) != 0) {
            builder.setMessage(args.getInt(ARG_MESSAGE_RES));
        }
        return builder.create();
    }

    @Override
    protected void onNegative(@NonNull OkCancelDialogListener listener) {
        listener.onCancelPressed(this);
    }
}
