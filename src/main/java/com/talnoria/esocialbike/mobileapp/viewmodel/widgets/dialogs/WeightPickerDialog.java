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
 * Picks a weight, in kilograms or in pounds as the user chooses. OK hands the listener the weight
 * in kilograms and the unit system that was chosen.
 */
public class WeightPickerDialog extends AppDialog<WeightPickerDialog.OnWeightSelectedListener> {

    public static final String TAG = WeightPickerDialog.class.getSimpleName();

    /**
     * Shown when no weight is known yet (a value of -1).
     */
    private static final double DEFAULT_WEIGHT_KG = 70d;

    private OnWeightSelectedListener listener;
    private String title;
    private double weightKg;
    private boolean metric;

    public interface OnWeightSelectedListener {
        void onWeightSelected(Double weightKg, boolean metric);
    }

    /**
     * @param weightKg the weight to start at, in kilograms; -1 when unknown
     * @param metric   true to start in kilograms, false in pounds
     */
    public static WeightPickerDialog newInstance(String title, OnWeightSelectedListener listener, Double weightKg, boolean metric) {
        WeightPickerDialog dialog = new WeightPickerDialog();
        dialog.title = title;
        dialog.listener = listener;
        dialog.weightKg = weightKg != null && weightKg > 0 ? weightKg : DEFAULT_WEIGHT_KG;
        dialog.metric = metric;
        return dialog;
    }

    @Override
    public OnWeightSelectedListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker kilograms = newPicker(30, 200);
        final NumberPicker pounds = newPicker(66, 440);
        kilograms.setValue((int) Math.round(UnitHelper.getWeightValueUserRelated(weightKg, true)));
        pounds.setValue((int) Math.round(UnitHelper.getWeightValueUserRelated(weightKg, false)));

        final RadioButton metricButton = new RadioButton(requireActivity());
        metricButton.setText(R.string.social_info_weight_unit_kg);
        RadioButton imperialButton = new RadioButton(requireActivity());
        imperialButton.setText(R.string.social_info_weight_unit_lbs);
        RadioGroup units = new RadioGroup(requireActivity());
        units.setOrientation(RadioGroup.HORIZONTAL);
        units.setGravity(Gravity.CENTER_HORIZONTAL);
        units.addView(metricButton);
        units.addView(imperialButton);
        // Switching units only swaps the pickers; each keeps its own value.
        units.setOnCheckedChangeListener((group, checkedId) -> {
            boolean isMetric = checkedId == metricButton.getId();
            kilograms.setVisibility(isMetric ? View.VISIBLE : View.GONE);
            pounds.setVisibility(isMetric ? View.GONE : View.VISIBLE);
        });
        units.check(metric ? metricButton.getId() : imperialButton.getId());

        LinearLayout pickers = new LinearLayout(requireActivity());
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        pickers.addView(kilograms);
        pickers.addView(pounds);

        LinearLayout content = new LinearLayout(requireActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(units);
        content.addView(pickers);

        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                    boolean isMetric = metricButton.isChecked();
                    Double selected = isMetric ? (double) kilograms.getValue() : UnitHelper.fromLbToKilos(pounds.getValue());
                    if (listener != null) {
                        listener.onWeightSelected(selected, isMetric);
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
