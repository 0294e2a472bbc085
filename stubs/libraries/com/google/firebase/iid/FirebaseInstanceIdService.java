/*
 * Stand-in for Firebase Instance ID's service, com.google.firebase.iid (no registry serves it):
 * there is no token server here. A new token is delivered by starting the app's subclass of this
 * service (Context.startService) with an Intent of action "com.google.firebase.INSTANCE_ID_EVENT"
 * and the token in the extra "token"; the service stores it in FirebaseInstanceId and calls
 * onTokenRefresh on the main thread.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of the service told when the registration token changes.
 */
public class FirebaseInstanceIdService extends Service {

    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String EXTRA_TOKEN = "token";

    /**
     * Called after a new token is stored; FirebaseInstanceId.getToken() returns it.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            FirebaseInstanceId.getInstance().setToken(intent.getStringExtra(EXTRA_TOKEN));
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
