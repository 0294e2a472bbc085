/*
 * Handles a tap on the Bluetooth connect control by clearing the connection's force-stop flag,
 * registering the activity with the bike-list logic and asking it to check Bluetooth. The reply
 * arrives as a code on a Handler. Codes 0 and 1 mark Bluetooth off in both the application
 * singleton and the REST helper. Code 2 marks it on and starts connecting to the current bike.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

class BluetoothConnectClickListener implements View.OnClickListener {
    final NavigationActivity activity;
    BluetoothConnectClickListener(NavigationActivity activity) { this.activity = activity; }

    public void onClick(View v) {
        // Resets the force-stop flag to false before each new attempt.
        BikeConnectionLogic.getInstance().setmForceStopConnection(false);

        // The caller is set before the check starts, so the bike-list logic already has this
        // activity when it replies.
        BikeListLogic.get().setCaller(this.activity);
        // The Handler is created in onClick, so it binds to the UI thread's looper, and
        // handleMessage runs there.
        BikeListLogic.get().checkIfBTisEnabled(new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    ErrorDialog.newInstance(R.string.bt_no_bluetooth_found).show(BluetoothConnectClickListener.this.activity.getSupportFragmentManager(), ErrorDialog.TAG);

                    ApplicationSingleton.getApplication().setBluetoothOn(false);
                    VolleyRestHelper.getInstance().setBtOn(false);
                }
                else if (msg.what == 1) {
                    // Bluetooth still counts as off at this point; only code 2 sets it on.
                    ApplicationSingleton.getApplication().setBluetoothOn(false);
                    VolleyRestHelper.getInstance().setBtOn(false);

                    Intent i = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
                    // The result returns to the activity's onActivityResult under request code 1.
                    i.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 0);
                    BluetoothConnectClickListener.this.activity.startActivityForResult(i, 1);
                } else if (msg.what == 2) {
                    ApplicationSingleton.getApplication().setBluetoothOn(true);
                    VolleyRestHelper.getInstance().setBtOn(true);

                    // Connects using the Bluetooth name of the user's current bike.
                    BluetoothConnectClickListener.this.activity.connectToBike(UserSingleton.get().getCurrentBike().getBtName());
                }
            }
        });
    }
}
