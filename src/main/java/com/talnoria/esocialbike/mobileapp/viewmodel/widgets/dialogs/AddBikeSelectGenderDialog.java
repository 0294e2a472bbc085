package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Lets the add-bike wizard pick the owner's gender from the given options, with the current one
 * marked. The picked text goes to the listener.
 */
public class AddBikeSelectGenderDialog extends SingleChoiceDialog<AddBikeSelectGenderDialog.OnGenderSelectedListener> {

    public interface OnGenderSelectedListener {
        void onGenderSelected(String genderSelected);
    }

    /**
     * @param selected the option shown as chosen, or any other text for none
     */
    public static AddBikeSelectGenderDialog newInstance(String title, String selected, List<String> options, OnGenderSelectedListener listener) {
        return init(new AddBikeSelectGenderDialog(), title, selected, options, listener);
    }

    @Override
    protected void onOptionSelected(@NonNull OnGenderSelectedListener listener, String option) {
        listener.onGenderSelected(option);
    }
}
