package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

/**
 * Sends the refreshed push token to the server, through the service that received it.
 */
class PushTokenRunnable implements Runnable {

    private final EsocialBikeInstanceIDListenerService service;
    private final String pushToken;

    PushTokenRunnable(EsocialBikeInstanceIDListenerService service, String pushToken) {
        this.service = service;
        this.pushToken = pushToken;
    }

    @Override
    public void run() {
        service.sendPushToken(pushToken);
    }
}
