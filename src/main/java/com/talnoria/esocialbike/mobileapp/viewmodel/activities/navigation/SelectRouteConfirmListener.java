/*
 * On OK, starts route calculation from the current position to the position passed in the intent.
 * If no position fix exists yet, it falls back to the coordinates (0.0, 0.0).
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.zentatec.ngx.positioner.SKPosition;

class SelectRouteConfirmListener implements OkCancelDialog.OkCancelDialogListener {
    final SelectRouteActivity activity;
    SelectRouteConfirmListener(SelectRouteActivity activity) { this.activity = activity; }

    public void onOkPressed(OkCancelDialog dialog)
    {
        if (this.activity.currentPosition == null)
        {
            // The fallback is stored on the activity, so later reads see (0.0, 0.0) and not null.
            this.activity.currentPosition = new SKPosition(0.0D, 0.0D);
        }
        // The last argument, 0, is the delay passed to the route calculation.
        this.activity.calculateRoutesDelayed(new double[] { this.activity.currentPosition.getCoordinate().getLatitude(), this.activity.currentPosition.getCoordinate().getLongitude() }, this.activity.getIntent().getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION"), 0);
    }

    public void onCancelPressed(OkCancelDialog dialog) {}
}
