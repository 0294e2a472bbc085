package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Base of the dialogs with a positive and a negative button that report to a listener of type
 * {@code L}. The negative button, back and an outside tap all count as the negative answer. Without
 * a listener no button tells anyone.
 *
 * @param <L> the type of the listener the dialog reports to
 */
public abstract class TwoButtonDialog<L> extends AppDialog<L> {

    /**
     * Set by the subclasses' factories.
     */
    protected L listener;

    @Override
    public L getListener() {
        return listener;
    }

    /**
     * Tells the listener of the negative answer: the negative button, back or an outside tap.
     */
    protected abstract void onNegative(@NonNull L listener);

    /**
     * A builder in the app's style with the two buttons: the positive one hands the listener to
     * {@code onPositive}, the negative one calls {@link #onNegative}.
     */
    protected AlertDialog.Builder newBuilder(@StringRes int positiveResId, @StringRes int negativeResId, Consumer<L> onPositive) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setPositiveButton(positiveResId, (dialog, which) -> {
                    if (listener != null) {
                        onPositive.accept(listener);
                    }
                })
                .setNegativeButton(negativeResId, (dialog, which) -> {
                    if (listener != null) {
                        onNegative(listener);
                    }
                });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            onNegative(listener);
        }
    }
}
