/*
 * Shared, stateless dialog button listener that only dismisses the dialog it belongs to; the
 * private constructor leaves INSTANCE as the single copy.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener
{
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    private DismissOnClickListener()
    {
    }

    @Override
    public final void onClick(DialogInterface di, int i)
    {
        di.dismiss();
    }
}
