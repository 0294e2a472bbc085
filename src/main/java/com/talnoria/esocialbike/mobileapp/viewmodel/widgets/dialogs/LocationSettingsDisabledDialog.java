package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Tells that the location settings keep the bike's position from being followed, with the given
 * message, and offers to open them. The listener is told whether the user chose to open them or
 * to ignore the advice (also by back or an outside tap).
 */
public class LocationSettingsDisabledDialog extends TwoButtonDialog<LocationSettingsDisabledDialog.LocalizationSettingsDisabledDialogListener> {

    public static final String TAG = LocationSettingsDisabledDialog.class.getSimpleName();

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public interface LocalizationSettingsDisabledDialogListener {
        void onSettingsClicked();

        void onIgnore();
    }

    public static LocationSettingsDisabledDialog newInstance(@StringRes int messageResId, LocalizationSettingsDisabledDialogListener listener) {
        LocationSettingsDisabledDialog dialog = new LocationSettingsDisabledDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageResId);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilder(R.string.location_settings_open, R.string.location_settings_ignore,
                LocalizationSettingsDisabledDialogListener::onSettingsClicked)
                .setMessage(requireArguments().getInt(ARG_MESSAGE))
                .create();
    }

    @Override
    protected void onNegative(@NonNull LocalizationSettingsDisabledDialogListener listener) {
        listener.onIgnore();
    }
}
