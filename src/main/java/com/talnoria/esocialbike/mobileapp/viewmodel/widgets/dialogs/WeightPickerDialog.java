package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;

/**
 * Picks a weight, in kilograms or in pounds as the user chooses. OK hands the listener the weight
 * in kilograms and the unit system that was chosen.
 */
public class WeightPickerDialog extends UnitPickerDialog<WeightPickerDialog.OnWeightSelectedListener> {

    public static final String TAG = WeightPickerDialog.class.getSimpleName();

    /**
     * Shown when no weight is known yet (a value of -1).
     */
    private static final double DEFAULT_WEIGHT_KG = 70d;

    public interface OnWeightSelectedListener {
        void onWeightSelected(Double weightKg, boolean metric);
    }

    public WeightPickerDialog() {
        super(R.string.social_info_weight_unit_kg, R.string.social_info_weight_unit_lbs);
    }

    /**
     * @param weightKg the weight to start at, in kilograms; -1 when unknown
     * @param metric   true to start in kilograms, false in pounds
     */
    public static WeightPickerDialog newInstance(String title, OnWeightSelectedListener listener, Double weightKg, boolean metric) {
        return init(new WeightPickerDialog(), title, listener, weightKg, DEFAULT_WEIGHT_KG, metric);
    }

    @Override
    protected NumberPicker[] createPickers(boolean metric) {
        return metric ? new NumberPicker[]{newPicker(30, 200, (int) Math.round(UnitHelper.getWeightValueUserRelated(value, true)))}
                : new NumberPicker[]{newPicker(66, 440, (int) Math.round(UnitHelper.getWeightValueUserRelated(value, false)))};
    }

    @Override
    protected Double readValue(NumberPicker[] pickers, boolean metric) {
        return metric ? (double) pickers[0].getValue() : UnitHelper.fromLbToKilos(pickers[0].getValue());
    }

    @Override
    protected void onValueSelected(@NonNull OnWeightSelectedListener listener, Double weightKg, boolean metric) {
        listener.onWeightSelected(weightKg, metric);
    }
}
