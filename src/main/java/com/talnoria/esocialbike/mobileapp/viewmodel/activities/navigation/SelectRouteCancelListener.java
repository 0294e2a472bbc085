/*
 * Dialog listener for leaving route selection: OK finishes the activity, and Cancel leaves it
 * open.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

class SelectRouteCancelListener implements OkCancelDialog.OkCancelDialogListener {
    final SelectRouteActivity activity;
    SelectRouteCancelListener(SelectRouteActivity activity) { this.activity = activity; }

    public void onOkPressed(OkCancelDialog dialog) { this.activity.finish(); }

    public void onCancelPressed(OkCancelDialog dialog) {}
}
