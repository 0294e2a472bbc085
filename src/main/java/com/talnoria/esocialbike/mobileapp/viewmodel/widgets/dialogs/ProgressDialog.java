package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

/**
 * A wait dialog: a spinning progress bar beside a message. Back does not close it; the screen that
 * showed it dismisses it when the work is done.
 */
public class ProgressDialog extends DialogFragment {

    public static final String TAG = ProgressDialog.class.getSimpleName();

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static ProgressDialog newInstance(@StringRes int messageResId) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageResId);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * True while the dialog window is on screen.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Screens dismiss this dialog on every reply, also when they never showed it; then there is
     * nothing to dismiss.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int padding = UserInterfaceHelper.fromDpToPx(requireActivity(), 16);
        LinearLayout content = new LinearLayout(requireActivity());
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(requireActivity());
        progressBar.setIndeterminate(true);
        content.addView(progressBar);

        TextView message = new TextView(requireActivity());
        message.setText(requireArguments().getInt(ARG_MESSAGE));
        message.setPadding(padding, 0, 0, 0);
        content.addView(message);

        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setView(content)
                .create();
    }
}
