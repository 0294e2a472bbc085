package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Asks whether the profile should be filled in from the Facebook profile, and tells the listener
 * the answer. Back or an outside tap counts as no.
 */
public class FbSyncConfirmDialog extends TwoButtonDialog<FbSyncConfirmDialog.FbSyncDialogListener> {

    public interface FbSyncDialogListener {
        void onOk();

        void onCancel();
    }

    public static FbSyncConfirmDialog newInstance(FbSyncDialogListener listener) {
        FbSyncConfirmDialog dialog = new FbSyncConfirmDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilder(R.string.alert_ok, R.string.alert_cancel, FbSyncDialogListener::onOk)
                .setTitle(R.string.facebook)
                .setMessage(R.string.fb_sync_confirm_message)
                .create();
    }

    @Override
    protected void onNegative(@NonNull FbSyncDialogListener listener) {
        listener.onCancel();
    }
}
