package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

/**
 * Lets the add-bike wizard pick the owner's gender from the given options, with the current one
 * marked. The picked text goes to the listener.
 */
public class AddBikeSelectGenderDialog extends AppDialog<AddBikeSelectGenderDialog.OnGenderSelectedListener> {

    private OnGenderSelectedListener listener;
    private String title;
    private String selected;
    private List<String> options;

    public interface OnGenderSelectedListener {
        void onGenderSelected(String genderSelected);
    }

    /**
     * @param selected the option shown as chosen, or any other text for none
     */
    public static AddBikeSelectGenderDialog newInstance(String title, String selected, List<String> options, OnGenderSelectedListener listener) {
        AddBikeSelectGenderDialog dialog = new AddBikeSelectGenderDialog();
        dialog.title = title;
        dialog.selected = selected;
        dialog.options = options;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public OnGenderSelectedListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setSingleChoiceItems(options.toArray(new String[0]), options.indexOf(selected), (dialog, which) -> {
                    if (listener != null) {
                        listener.onGenderSelected(options.get(which));
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .create();
    }
}
