/*
 * Dialog button listener for the routes settings that only closes the dialog; the fragment
 * argument is ignored.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class RoutesDismissListener implements DialogInterface.OnClickListener
{
    RoutesDismissListener(RoutesSettingsFragment fragment)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
