package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Asks whether the profile should be filled in from the Facebook profile, and tells the listener
 * the answer. Back or an outside tap counts as no.
 */
public class FbSyncConfirmDialog extends AppDialog<FbSyncConfirmDialog.FbSyncDialogListener> {

    private FbSyncDialogListener listener;

    public interface FbSyncDialogListener {
        void onOk();

        void onCancel();
    }

    public static FbSyncConfirmDialog newInstance(FbSyncDialogListener listener) {
        FbSyncConfirmDialog dialog = new FbSyncConfirmDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public FbSyncDialogListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.facebook)
                .setMessage(R.string.fb_sync_confirm_message)
                .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onOk();
                    }
                })
                .setNegativeButton(R.string.alert_cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
