package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Edits one text value: a title, a field with a placeholder and a starting value, and an OK and a
 * Cancel button. OK hands the text to the listener; Cancel, back or an outside tap tell it that
 * nothing changed. Built with {@link #newInstance} and the {@code with...} setters.
 */
public class EditTextDialog extends TwoButtonDialog<EditTextDialog.EditTextDialogListener> {

    public static final String TAG = EditTextDialog.class.getSimpleName();

    private String title;
    private String placeholder;
    private String defaultValue;

    public interface EditTextDialogListener {
        void onConfirm(String text);

        void onCancel();
    }

    /**
     * The listener and texts are kept in fields, like the other dialogs of the app.
     */
    public static EditTextDialog newInstance(EditTextDialogListener listener) {
        EditTextDialog dialog = new EditTextDialog();
        dialog.listener = listener;
        return dialog;
    }

    public EditTextDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    public EditTextDialog withPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public EditTextDialog withDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireActivity());
        input.setSingleLine(true);
        input.setHint(placeholder);
        input.setText(defaultValue);
        input.setSelection(input.getText().length());

        return newBuilder(R.string.alert_ok, R.string.alert_cancel, l -> l.onConfirm(input.getText().toString()))
                .setTitle(title)
                .setView(input)
                .create();
    }

    @Override
    protected void onNegative(@NonNull EditTextDialogListener listener) {
        listener.onCancel();
    }
}
