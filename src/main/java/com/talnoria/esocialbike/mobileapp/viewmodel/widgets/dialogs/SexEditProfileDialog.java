package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Picks the gender: male ("M"), female ("F") or diverse ("D"), starting at the code found under
 * the "sex" argument. The host activity, which must implement {@link SelectSexDialogListener}, is
 * told of the pick or of the cancel and reads the pick through {@link #getSexSelected()}.
 */
public class SexEditProfileDialog extends AppDialog<SexEditProfileDialog.SelectSexDialogListener> {

    public static final String TAG = SexEditProfileDialog.class.getSimpleName();

    /**
     * Argument key of the current code, the same as NewEditProfileActivity.SEX.
     */
    private static final String ARG_SEX = "sex";

    private static final String[] CODES = {"M", "F", "D"};

    private String sexSelected;

    public interface SelectSexDialogListener {
        void onSelected(SexEditProfileDialog sexDialog);

        void onCancel(SexEditProfileDialog sexDialog);
    }

    public static SexEditProfileDialog getInstance() {
        return new SexEditProfileDialog();
    }

    /**
     * The code picked last: "M", "F" or "D", or the starting code before any pick.
     */
    public String getSexSelected() {
        return sexSelected;
    }

    @Override
    public SelectSexDialogListener getListener() {
        return (SelectSexDialogListener) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sexSelected = getArguments() != null ? getArguments().getString(ARG_SEX) : null;
        int checked = -1;
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equalsIgnoreCase(sexSelected)) {
                checked = i;
            }
        }
        String[] labels = {getString(R.string.editProfileMaleVerbose), getString(R.string.editProfileFemaleVerbose),
                getString(R.string.edit_p_diver)};

        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.edit_profile_select_gender)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    sexSelected = CODES[which];
                    getListener().onSelected(this);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.alert_cancel, (dialog, which) -> getListener().onCancel(this))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        getListener().onCancel(this);
    }
}
