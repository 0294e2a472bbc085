/*
 * Confirm button listener for the routes unit dialog: it switches the fragment's measurement unit
 * only if the dialog selection was marked.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class RoutesConfirmListener implements DialogInterface.OnClickListener
{
    final RoutesSettingsFragment fragment;
    final boolean[] checkedItems;

    RoutesConfirmListener(RoutesSettingsFragment fragment, boolean[] checkedItems)
    {
        this.fragment = fragment;
        this.checkedItems = checkedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Index 0 is set by a choice listener, such as RoutesPositiveChoiceListener, when it is
        // built with the same array. If nothing was marked, pressing the button leaves the unit as
        // it is.
        if (checkedItems[0])
        {
            RoutesSettingsFragment.toggleMeasurementUnit(fragment);
        }
    }
}
