package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

/**
 * Base of the dialogs that pick one text from a list, with the current one marked. The picked
 * text goes to the listener and closes the dialog.
 *
 * @param <L> the type of the listener the dialog reports to
 */
public abstract class SingleChoiceDialog<L> extends AppDialog<L> {

    private L listener;
    private String title;
    private String selected;
    private List<String> options;

    /**
     * Sets up a new dialog for the subclasses' factories.
     *
     * @param selected the option shown as chosen, or any other text for none
     */
    protected static <L, D extends SingleChoiceDialog<L>> D init(D dialog, String title, String selected, List<String> options, L listener) {
        SingleChoiceDialog<L> base = dialog;
        base.title = title;
        base.selected = selected;
        base.options = options;
        base.listener = listener;
        return dialog;
    }

    /**
     * Hands the picked option to the listener.
     */
    protected abstract void onOptionSelected(@NonNull L listener, String option);

    @Override
    public L getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setSingleChoiceItems(options.toArray(new String[0]), options.indexOf(selected), (dialog, which) -> {
                    if (listener != null) {
                        onOptionSelected(listener, options.get(which));
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .create();
    }
}
