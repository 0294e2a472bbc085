package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

class NavigationBluetoothClickListener implements View.OnClickListener {
    private final HomeNavigationFragment navigationFragment;

    NavigationBluetoothClickListener(HomeNavigationFragment navigationFragment) {
        this.navigationFragment = navigationFragment;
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
                if (navigationFragment.getActivity() instanceof MainPageActivity) {

                    // Reset the previous denial so that a new activation attempt is done.
                    ((MainPageActivity) navigationFragment.getActivity()).setUserDeniedBluetoothActivation(false);
                    //Call the callback based on the activity
                    ((MainPageActivity) navigationFragment.getActivity()).onCheckBTResponseReceived(msg.what);
                }
            }
        });
    }
}
