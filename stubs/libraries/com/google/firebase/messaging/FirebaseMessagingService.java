/*
 * Stand-in for Firebase Cloud Messaging's service, com.google.firebase.messaging (no registry
 * serves it): there is no push server here. A push is delivered by starting the app's subclass of
 * this service (Context.startService) with an Intent of action "com.google.firebase.MESSAGING_EVENT"
 * whose string extras are the message data, or of action "com.google.firebase.messaging.NEW_TOKEN"
 * with the new token in the extra "token"; the service hands them to onMessageReceived or
 * onNewToken on the main thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of the service that receives push messages and token changes.
 */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String EXTRA_TOKEN = "token";

    /**
     * Called for each message delivered to this service.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when a new registration token is delivered to this service.
     */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
