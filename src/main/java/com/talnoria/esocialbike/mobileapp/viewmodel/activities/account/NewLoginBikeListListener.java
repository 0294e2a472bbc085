package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.os.Handler;
import android.os.Message;

/**
 * Reply to the bike list request made once the user has signed in. The list is kept by
 * BikeListLogic; the sign-in does not wait for it, so the reply itself is not read.
 */
class NewLoginBikeListListener extends Handler {

    final NewLoginActivity activity;

    NewLoginBikeListListener(NewLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
