/*
 * Choice listener for the routes unit dialog that records the selection in index 0 of a shared
 * array, where a confirm listener reads it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class RoutesPositiveChoiceListener implements DialogInterface.OnClickListener
{
    final boolean[] checkedItems;

    RoutesPositiveChoiceListener(RoutesSettingsFragment fragment, boolean[] checkedItems)
    {
        this.checkedItems = checkedItems;
    }

    // Any choice other than the first one marks the selection
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // For example, which 0 stores false and which 1 stores true, the reverse of
        // RoutesNegativeChoiceListener.
        checkedItems[0] = which != 0;
    }
}
