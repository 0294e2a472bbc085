/*
 * Builds the country list anew in each onCreateDialog from the ISO country codes, sorted by
 * display name. A tapped row's index maps back into that local list. The fragment keeps no
 * arguments or fields. The listener is fetched by casting the host activity each time a row is
 * tapped.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists every ISO country by its name in the device language, sorted by name. The picked country
 * goes to the host activity, which must implement {@link OnCountrySelectedListener}.
 */
public class SelectCountryDialog extends AppDialog<SelectCountryDialog.OnCountrySelectedListener> {

    public static final String TAG = SelectCountryDialog.class.getSimpleName();

    public interface OnCountrySelectedListener {
        void onSelected(Country country);
    }

    public static SelectCountryDialog getInstance() {
        // Carries no arguments; the list depends only on the device locale.
        return new SelectCountryDialog();
    }

    @Override
    public OnCountrySelectedListener getListener() {
        // The cast runs on each call, so it always uses the activity the fragment is attached to
        // at that moment.
        return (OnCountrySelectedListener) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Country> countries = new ArrayList<>();
        for (String isoCode : Locale.getISOCountries()) {
            // A Locale with only a country part names the country in the default locale; "DE"
            // gives "Germany" on an English device.
            countries.add(new Country(isoCode, new Locale("", isoCode).getDisplayCountry()));
        }
        // A case-insensitive compare of the names, so the order follows what the user reads, not
        // the codes.
        Collections.sort(countries, (first, second) -> first.getCountryName().compareToIgnoreCase(second.getCountryName()));
        String[] names = new String[countries.size()];
        // names is kept parallel to countries, so the index passed to the item callback picks the
        // matching Country.
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getCountryName();
        }

        // A row tap dismisses the dialog after reporting. The negative button has no action, so
        // cancelling tells nothing to the listener.
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.select_country_title)
                .setItems(names, (dialog, which) -> getListener().onSelected(countries.get(which)))
                .setNegativeButton(R.string.select_country_code_dialog_cancel, null)
                .create();
    }
}
