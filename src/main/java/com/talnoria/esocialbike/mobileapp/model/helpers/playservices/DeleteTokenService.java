package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.IOException;

/**
 * Revokes the app instance's push token and asks for a new one, which reaches
 * EsocialBikeInstanceIDListenerService.onTokenRefresh and from there the server.
 */
public class DeleteTokenService extends IntentService {

    private static final String TAG = DeleteTokenService.class.getSimpleName();

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            FirebaseInstanceId.getInstance().getToken();
        } catch (IOException e) {
            TalnoriaLogger.logError(TAG, "Push token not deleted", e);
        }
    }
}
