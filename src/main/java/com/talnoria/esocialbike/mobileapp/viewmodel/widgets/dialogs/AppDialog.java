package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments that report to a listener of type {@code L}.
 *
 * @param <L> the type of the listener the dialog reports to
 */
public abstract class AppDialog<L> extends DialogFragment {

    /**
     * The listener this dialog reports to. Dialogs that keep one return it; this default has none.
     */
    public L getListener() {
        return null;
    }
}
