package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;

/**
 * Picks a height, in centimetres or in feet and inches as the user chooses. OK hands the listener
 * the height in centimetres and the unit system that was chosen.
 */
public class HeightPickerDialog extends AppDialog<HeightPickerDialog.OnHeightSelectedListener> {

    public static final String TAG = HeightPickerDialog.class.getSimpleName();

    /**
     * Shown when no height is known yet (a value of -1).
     */
    private static final double DEFAULT_HEIGHT_CM = 175d;

    private OnHeightSelectedListener listener;
    private String title;
    private double heightCm;
    private boolean metric;

    public interface OnHeightSelectedListener {
        void onHeightSelected(Double heightCm, boolean metric);
    }

    /**
     * @param heightCm the height to start at, in centimetres; -1 when unknown
     * @param metric   true to start in centimetres, false in feet and inches
     */
    public static HeightPickerDialog newInstance(String title, OnHeightSelectedListener listener, Double heightCm, boolean metric) {
        HeightPickerDialog dialog = new HeightPickerDialog();
        dialog.title = title;
        dialog.listener = listener;
        dialog.heightCm = heightCm != null && heightCm > 0 ? heightCm : DEFAULT_HEIGHT_CM;
        dialog.metric = metric;
        return dialog;
    }

    @Override
    public OnHeightSelectedListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker centimetres = newPicker(100, 250);
        final NumberPicker feet = newPicker(3, 8);
        final NumberPicker inches = newPicker(0, 11);
        centimetres.setValue((int) UnitHelper.getHeightValueUserRelated(heightCm, true)[0]);
        double[] feetInches = UnitHelper.getHeightValueUserRelated(heightCm, false);
        feet.setValue((int) feetInches[0]);
        inches.setValue((int) feetInches[1]);

        final RadioButton metricButton = new RadioButton(requireActivity());
        metricButton.setText(R.string.unit_centimetres);
        RadioButton imperialButton = new RadioButton(requireActivity());
        imperialButton.setText(R.string.unit_feet_inches);
        RadioGroup units = new RadioGroup(requireActivity());
        units.setOrientation(RadioGroup.HORIZONTAL);
        units.setGravity(Gravity.CENTER_HORIZONTAL);
        units.addView(metricButton);
        units.addView(imperialButton);
        // Switching units only swaps the pickers; each keeps its own value.
        units.setOnCheckedChangeListener((group, checkedId) -> {
            boolean isMetric = checkedId == metricButton.getId();
            centimetres.setVisibility(isMetric ? View.VISIBLE : View.GONE);
            feet.setVisibility(isMetric ? View.GONE : View.VISIBLE);
            inches.setVisibility(isMetric ? View.GONE : View.VISIBLE);
        });
        units.check(metric ? metricButton.getId() : imperialButton.getId());

        LinearLayout pickers = new LinearLayout(requireActivity());
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        pickers.addView(centimetres);
        pickers.addView(feet);
        pickers.addView(inches);

        LinearLayout content = new LinearLayout(requireActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(units);
        content.addView(pickers);

        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                    boolean isMetric = metricButton.isChecked();
                    Double selected = isMetric ? (double) centimetres.getValue()
                            : UnitHelper.fromFeetInchesToCentimeters(feet.getValue(), inches.getValue());
                    if (listener != null) {
                        listener.onHeightSelected(selected, isMetric);
                    }
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .create();
    }

    private NumberPicker newPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(requireActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }
}
