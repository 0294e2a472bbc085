/*
 * Dialog button listener for the routes settings that only closes the dialog; the fragment
 * argument is not used.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class RoutesCancelDismissListener implements DialogInterface.OnClickListener
{
    RoutesCancelDismissListener(RoutesSettingsFragment fragment)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
