/*
 * Asks for confirmation before the navigation screen closes, and finishes the activity only when
 * OK is pressed. Cancel does nothing. The dialog is found by its shared tag, and a second one is
 * not opened while it is still showing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

class LeaveNavigationClickListener implements View.OnClickListener {
    final NavigationActivity activity;
    LeaveNavigationClickListener(NavigationActivity activity) { this.activity = activity; }

    public void onClick(View v)
    {
        // Guards against repeated taps, which would otherwise stack several confirmation dialogs.
        if (this.activity.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null) {
            OkCancelDialog.OkCancelDialogListener listener = new OkCancelDialog.OkCancelDialogListener() {
                public void onOkPressed(OkCancelDialog dialog) { LeaveNavigationClickListener.this.activity.finish(); }

                public void onCancelPressed(OkCancelDialog dialog) {}
            };
            OkCancelDialog.newInstance(listener, R.string.leave_navigation, this.activity.getString(R.string.navigation_confirm)).show(this.activity.getSupportFragmentManager(), OkCancelDialog.TAG);
        }
    }
}
