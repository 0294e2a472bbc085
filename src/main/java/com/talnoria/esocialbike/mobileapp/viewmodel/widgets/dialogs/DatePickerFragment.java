package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date with the platform date picker, titled as given and opened at the given date (today
 * when there is none). The picked date goes to the listener.
 */
public class DatePickerFragment extends DialogFragment {

    public static final String TAG = DatePickerFragment.class.getSimpleName();

    private DatePickerDialog.OnDateSetListener listener;
    private String title;
    private Date date;

    /**
     * The listener is kept in a field, like the other dialogs of the app.
     *
     * @param date the date the picker opens at, or null for today
     */
    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, String title, Date date) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.title = title;
        fragment.date = date;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        return dialog;
    }
}
