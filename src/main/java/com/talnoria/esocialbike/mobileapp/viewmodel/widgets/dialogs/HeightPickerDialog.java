package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;

/**
 * Picks a height, in centimetres or in feet and inches as the user chooses. OK hands the listener
 * the height in centimetres and the unit system that was chosen.
 */
public class HeightPickerDialog extends UnitPickerDialog<HeightPickerDialog.OnHeightSelectedListener> {

    public static final String TAG = HeightPickerDialog.class.getSimpleName();

    /**
     * Shown when no height is known yet (a value of -1).
     */
    private static final double DEFAULT_HEIGHT_CM = 175d;

    public interface OnHeightSelectedListener {
        void onHeightSelected(Double heightCm, boolean metric);
    }

    public HeightPickerDialog() {
        super(R.string.unit_centimetres, R.string.unit_feet_inches);
    }

    /**
     * @param heightCm the height to start at, in centimetres; -1 when unknown
     * @param metric   true to start in centimetres, false in feet and inches
     */
    public static HeightPickerDialog newInstance(String title, OnHeightSelectedListener listener, Double heightCm, boolean metric) {
        return init(new HeightPickerDialog(), title, listener, heightCm, DEFAULT_HEIGHT_CM, metric);
    }

    @Override
    protected NumberPicker[] createPickers(boolean metric) {
        if (metric) {
            return new NumberPicker[]{newPicker(100, 250, (int) UnitHelper.getHeightValueUserRelated(value, true)[0])};
        }
        double[] feetInches = UnitHelper.getHeightValueUserRelated(value, false);
        return new NumberPicker[]{newPicker(3, 8, (int) feetInches[0]), newPicker(0, 11, (int) feetInches[1])};
    }

    @Override
    protected Double readValue(NumberPicker[] pickers, boolean metric) {
        return metric ? (double) pickers[0].getValue()
                : UnitHelper.fromFeetInchesToCentimeters(pickers[0].getValue(), pickers[1].getValue());
    }

    @Override
    protected void onValueSelected(@NonNull OnHeightSelectedListener listener, Double heightCm, boolean metric) {
        listener.onHeightSelected(heightCm, metric);
    }
}
