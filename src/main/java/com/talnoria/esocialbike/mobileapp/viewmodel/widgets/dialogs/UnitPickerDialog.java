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
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Base of the dialogs that pick a measure in a metric or an imperial unit, as the user chooses.
 * Each unit has its own pickers, all set to the starting value; switching units only swaps the
 * pickers. OK hands the listener the value in the metric unit and the unit system that was chosen.
 *
 * @param <L> the type of the listener the dialog reports to
 */
public abstract class UnitPickerDialog<L> extends AppDialog<L> {

    private final int metricUnitResId;
    private final int imperialUnitResId;

    private L listener;
    private String title;
    /**
     * The starting value, in the metric unit.
     */
    protected double value;
    private boolean metric;

    protected UnitPickerDialog(@StringRes int metricUnitResId, @StringRes int imperialUnitResId) {
        this.metricUnitResId = metricUnitResId;
        this.imperialUnitResId = imperialUnitResId;
    }

    /**
     * Sets up a new dialog for the subclasses' factories.
     *
     * @param value        the value to start at, in the metric unit; -1 when unknown
     * @param defaultValue shown when no value is known yet
     * @param metric       true to start in the metric unit, false in the imperial one
     */
    protected static <L, D extends UnitPickerDialog<L>> D init(D dialog, String title, L listener, Double value,
                                                             double defaultValue, boolean metric) {
        UnitPickerDialog<L> base = dialog;
        base.title = title;
        base.listener = listener;
        base.value = value != null && value > 0 ? value : defaultValue;
        base.metric = metric;
        return dialog;
    }

    /**
     * The pickers of the metric or of the imperial unit, set to {@link #value}.
     */
    protected abstract NumberPicker[] createPickers(boolean metric);

    /**
     * The value that the pickers of the given unit show, in the metric unit.
     */
    protected abstract Double readValue(NumberPicker[] pickers, boolean metric);

    /**
     * Hands the picked value, in the metric unit, to the listener.
     */
    protected abstract void onValueSelected(@NonNull L listener, Double value, boolean metric);

    @Override
    public L getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker[] metricPickers = createPickers(true);
        final NumberPicker[] imperialPickers = createPickers(false);

        final RadioButton metricButton = new RadioButton(requireActivity());
        metricButton.setText(metricUnitResId);
        RadioButton imperialButton = new RadioButton(requireActivity());
        imperialButton.setText(imperialUnitResId);
        RadioGroup units = new RadioGroup(requireActivity());
        units.setOrientation(RadioGroup.HORIZONTAL);
        units.setGravity(Gravity.CENTER_HORIZONTAL);
        units.addView(metricButton);
        units.addView(imperialButton);
        // Switching units only swaps the pickers; each keeps its own value.
        units.setOnCheckedChangeListener((group, checkedId) -> {
            boolean isMetric = checkedId == metricButton.getId();
            for (NumberPicker picker : metricPickers) {
                picker.setVisibility(isMetric ? View.VISIBLE : View.GONE);
            }
            for (NumberPicker picker : imperialPickers) {
                picker.setVisibility(isMetric ? View.GONE : View.VISIBLE);
            }
        });
        units.check(metric ? metricButton.getId() : imperialButton.getId());

        LinearLayout pickers = new LinearLayout(requireActivity());
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        for (NumberPicker picker : metricPickers) {
            pickers.addView(picker);
        }
        for (NumberPicker picker : imperialPickers) {
            pickers.addView(picker);
        }

        LinearLayout content = new LinearLayout(requireActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(units);
        content.addView(pickers);

        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                    boolean isMetric = metricButton.isChecked();
                    Double selected = readValue(isMetric ? metricPickers : imperialPickers, isMetric);
                    if (listener != null) {
                        onValueSelected(listener, selected, isMetric);
                    }
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .create();
    }

    /**
     * A picker from min to max, set to value.
     */
    protected NumberPicker newPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(requireActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
