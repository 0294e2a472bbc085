package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Asks for the verification code sent by e-mail. OK hands the code to the listener and leaves the
 * dialog open, so a wrong code can be typed again; the listener dismisses it once the code is
 * accepted. "Send again" closes the dialog and asks the listener for a new code; back closes it.
 */
public class ConfirmCodeDialog extends AppDialog<ConfirmCodeDialog.ConfirmCodeDialogListener> {

    public static final String TAG = ConfirmCodeDialog.class.getSimpleName();

    private ConfirmCodeDialogListener listener;

    public interface ConfirmCodeDialogListener {
        void onConfirm(String code, ConfirmCodeDialog dialog);

        void onSendAgain();
    }

    public static ConfirmCodeDialog newInstance(ConfirmCodeDialogListener listener) {
        ConfirmCodeDialog dialog = new ConfirmCodeDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public ConfirmCodeDialogListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText codeInput = new EditText(requireActivity());
        codeInput.setSingleLine(true);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(R.string.confirm_code_hint);

        final AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.confirm_code_title)
                .setView(codeInput)
                .setPositiveButton(R.string.alert_ok, null)
                .setNeutralButton(R.string.confirm_code_send_again, (d, which) -> {
                    if (listener != null) {
                        listener.onSendAgain();
                    }
                })
                .create();
        // The OK button is bound once shown, because AlertDialog makes its buttons only then; this
        // keeps the dialog open after OK.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(codeInput.getText().toString(), this);
            }
        }));
        return dialog;
    }
}
