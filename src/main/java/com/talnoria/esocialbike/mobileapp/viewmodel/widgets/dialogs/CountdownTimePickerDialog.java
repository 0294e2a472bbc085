/*
 * Asks the user for a crash countdown between 30 and 60 seconds, using a NumberPicker inside an
 * AlertDialog with a custom title. The picker starts from the user's stored crash countdown,
 * clamped to that range, or from 30 when any link of that settings chain is missing. The choice
 * lives in countdownSeconds: the picker listener writes it, and onResume pushes it back into the
 * picker. OK hands it to the listener, except on demo accounts, which get an error dialog instead.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import app.util.AppHelpers;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;

public class CountdownTimePickerDialog extends AppDialog<CountdownTimePickerDialog.OnCountdownSelectedListener> {

    public static final String TAG = CountdownTimePickerDialog.class.getSimpleName();

    /**
     * These are the picker's bounds in seconds, and a stored countdown outside them is clamped
     * before display.
     */
    public static final int MAX_VALUE = 60;
    public static final int MIN_VALUE = 30;
    private OnCountdownSelectedListener listener;
    /**
     * This is the working value shared by the picker listener, the OK button and onResume.
     */
    private long countdownSeconds;
    private String title;
    private NumberPicker numberPicker;

    /**
     * Factory method
     *
     * @param listener the listener. Can't be {@code null}
     * @return a new instance of this dialog
     */
    public static CountdownTimePickerDialog newInstance(String title, final OnCountdownSelectedListener listener) {
        CountdownTimePickerDialog dialog = new CountdownTimePickerDialog();


        dialog.listener = listener;
        dialog.setCancelable(true);
        // The title is shown as the custom title text and, like the listener, is kept only in this
        // field.
        dialog.title = title;
        return dialog;
    }

    /**
     * Listener for countdown selection by the user...
     *
     */
    public interface OnCountdownSelectedListener {

        /**
         * Called when the user selects a countdown value from the dialog.
         *
         * @param seconds
         */
        public void onCountdownSelected(long seconds);
    }


    @Override
    public OnCountdownSelectedListener getListener() {
        return listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, a restored process), the dialog has lost its title and
        // the listener that OK tells, so it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                    // Demo accounts see an error dialog and the listener is not told. Either way,
                    // the AlertDialog closes itself after this click.
                    if(UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount() && getActivity() != null) {
                        ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    } else {
                        getListener().onCountdownSelected(countdownSeconds);
                    }

                })
                .setNegativeButton(R.string.select_country_code_dialog_cancel, (dialog, which) ->
                {
                });

        // A TextView replaces the standard title so it can have 16dp padding, 16sp text and the
        // app's regular font loaded from assets.
        TextView myMsg = new TextView(getActivity());
        myMsg.setText(title);
        myMsg.setGravity(Gravity.START);
        myMsg.setPadding(UserInterfaceHelper.fromDpToPx(getActivity(), 16),
                UserInterfaceHelper.fromDpToPx(getActivity(), 16),
                UserInterfaceHelper.fromDpToPx(getActivity(), 16),
                UserInterfaceHelper.fromDpToPx(getActivity(), 16));
        myMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (getActivity() != null) {
            myMsg.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.font_path_regular)));
        }
        builder.setCustomTitle(myMsg);


        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.countdown_timer_picker_dialog, null);
        numberPicker = (dialogView.findViewById(R.id.numberPicker1));
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getEsbParam() != null && UserSingleton.get().getUser().getEsbParam().getCrash() != null && UserSingleton.get().getUser().getEsbParam().getCrash().getCountdown() != null) {
            // Each link of the user's settings chain is null-checked, and a missing one falls back
            // to MIN_VALUE.
            countdownSeconds = UserSingleton.get().getUser().getEsbParam().getCrash().getCountdown().longValue();
        } else {
            countdownSeconds = MIN_VALUE;
        }

        // Example: a stored 90 becomes min(60, 90) = 60, then max(30, 60) = 60; a stored 10
        // becomes max(30, 10) = 30.
        countdownSeconds = Math.max(MIN_VALUE, Math.min(MAX_VALUE, countdownSeconds));
        setupPickerVisibility();

        // The field is updated only on user changes, because setValue() does not trigger this
        // listener. A stored value outside 30..60 is clamped in both the picker and the field.
        numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> countdownSeconds = newVal);

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onResume() {
        // The field is reapplied on every resume. setValue does not fire the change listener, so
        // the field itself stays unchanged.
        super.onResume();
        numberPicker.setValue((int) countdownSeconds);
    }


    @Override
    public void onStart() {
        // Button colors are set here because the AlertDialog's buttons exist only once the dialog
        // is shown, which super.onStart does for a DialogFragment.
        super.onStart();
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.color_esb_blue));
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.black_alpha_90));
    }

    protected void setupPickerVisibility() {
        // The bounds are set before the value so the value lands inside 30..60. onCreateDialog
        // calls this only after clamping countdownSeconds.
        numberPicker.setMaxValue(MAX_VALUE);
        numberPicker.setMinValue(MIN_VALUE);
        numberPicker.setValue((int) countdownSeconds);
    }


}
