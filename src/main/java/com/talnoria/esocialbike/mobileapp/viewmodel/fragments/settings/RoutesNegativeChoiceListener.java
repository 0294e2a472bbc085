/*
 * Choice listener for the routes unit dialog that records the selection in index 0 of a shared
 * array, for a confirm listener to read.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class RoutesNegativeChoiceListener implements DialogInterface.OnClickListener
{
    final boolean[] checkedItems;

    RoutesNegativeChoiceListener(RoutesSettingsFragment fragment, boolean[] checkedItems)
    {
        this.checkedItems = checkedItems;
    }

    // Any choice other than the second one marks the selection
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // For example, which 0 stores true and which 1 stores false.
        checkedItems[0] = which != 1;
    }
}
