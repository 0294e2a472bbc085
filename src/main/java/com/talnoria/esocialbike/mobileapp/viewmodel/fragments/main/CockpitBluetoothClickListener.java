package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

class CockpitBluetoothClickListener implements View.OnClickListener {

    private final HomeCockpitFragment cockpitFragment;

    CockpitBluetoothClickListener(HomeCockpitFragment cockpitFragment) {
        this.cockpitFragment = cockpitFragment;
    }

    @Override
    public void onClick(View v) {
        BikeConnectionLogic.getInstance().setmForceStopConnection(false);
        // Enable the bluetooth. This operation is asynchronous,
        // the result is received through the handler below
        BikeListLogic.get().checkIfBTisEnabled(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (cockpitFragment.getActivity() instanceof MainPageActivity) {

                    // Reset the previous denial so that a new activation attempt is done.
                    ((MainPageActivity) cockpitFragment.getActivity()).setUserDeniedBluetoothActivation(false);
                    //Call the callback based on the activity
                    ((MainPageActivity) cockpitFragment.getActivity()).onCheckBTResponseReceived(msg.what);
                }
            }
        });
    }
}
