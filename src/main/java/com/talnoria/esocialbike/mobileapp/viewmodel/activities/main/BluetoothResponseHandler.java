package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.os.Handler;
import android.os.Message;

/**
 * Handler in order to check the Bluetooth status.
 * */
class BluetoothResponseHandler extends Handler {
    final MainPageActivity activity;

    /**
     * Class constructor.
     *
     * @param activity The {@link MainPageActivity} instance.
     */
    BluetoothResponseHandler(MainPageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // msg.what is passed on unchanged as the Bluetooth check result. The activity interprets
        // the code.
        activity.onCheckBTResponseReceived(msg.what);
    }
}
