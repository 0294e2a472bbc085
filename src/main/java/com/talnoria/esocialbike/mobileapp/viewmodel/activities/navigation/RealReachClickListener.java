/*
 * Decides whether the real-reach cockpit can open. Checks run in a fixed order: GPS fix, then bike
 * link and autonomy, then network. The first check that fails shows a short toast and stops. Only
 * when all three pass does it start the cockpit and pass on the selected position.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach.RealReachCockpitActivity;

class RealReachClickListener implements View.OnClickListener {
    final NavigationActivity activity;
    RealReachClickListener(NavigationActivity activity) { this.activity = activity; }

    public void onClick(View v) {
        // A latitude or longitude of exactly 0.0 counts as no fix. For example, a position of
        // (0.0, 12.5) is rejected.
        if ((!NavigationUtil.isGpsEnabled(this.activity)) || (this.activity.currentPosition == null) || (this.activity.currentPosition.getCoordinate().getLatitude() == 0.0D) || (this.activity.currentPosition.getCoordinate().getLongitude() == 0.0D))
        {
            Toast.makeText(this.activity, R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
        }
        else if ((!BTConnectionManager.isBikeConnected()) || (AutonomyManager.getInstance().getAutonomy() == -1.0D) || (AutonomyManager.getInstance().getAutonomy() == 0.0D))
        {
            // Shown when no bike is connected or the autonomy reads exactly -1.0 or 0.0.
            Toast.makeText(this.activity, R.string.no_real_reach, Toast.LENGTH_SHORT).show();
        }
        else if (ConnectionHelper.isConnected(this.activity))
        {
            Intent i = new Intent(this.activity, RealReachCockpitActivity.class);
            // Copies the selected position from this activity's own intent. If that extra is
            // missing, null is passed on.
            i.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", this.activity.getIntent().getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION"));
            this.activity.startActivity(i);
        }
        else
        {
            // Reached only when the GPS and bike checks pass but there is no network connection.
            Toast.makeText(this.activity, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }
}
