/*
 * Confirm button listener for the routes unit dialog: when index 0 of the shared array is marked,
 * it switches the fragment's measurement unit.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class RoutesNegativeConfirmListener implements DialogInterface.OnClickListener
{
    final RoutesSettingsFragment fragment;
    final boolean[] checkedItems;

    RoutesNegativeConfirmListener(RoutesSettingsFragment fragment, boolean[] checkedItems)
    {
        this.fragment = fragment;
        this.checkedItems = checkedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The flag is read at click time, so it reflects the last choice made by a choice listener
        // that shares this array, such as RoutesNegativeChoiceListener.
        if (checkedItems[0])
        {
            RoutesSettingsFragment.toggleMeasurementUnit(fragment);
        }
    }
}
