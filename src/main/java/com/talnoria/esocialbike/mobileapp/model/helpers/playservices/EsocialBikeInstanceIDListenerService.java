/*
 * Handles Firebase instance-ID token refreshes. When a user is logged in and an activity is
 * showing, the new token goes to a PushTokenRunnable posted on the main thread. In every case the
 * token and a fixed app version value are saved in the preferences file named after
 * PushNotificationsActivity. sendPushToken passes a token to UserLogic with a callback bound to
 * this service.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.PushNotificationsActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import app.ui.common.messaging.ActivityMessenger;

public class EsocialBikeInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = EsocialBikeInstanceIDListenerService.class.getSimpleName();
    /**
     * Preference key under which the latest token is kept.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Both checks must pass for the token to be posted, but the preferences below are written
        // either way.
        if (UserSingleton.get().getUser() != null) {
            if (ActivityMessenger.getCurrentActivity() != null) {
                //using MainHandler
                Handler mainHandler = new Handler(Looper.getMainLooper());
                PushTokenRunnable pushTokenRunnable = new PushTokenRunnable(this, refreshedToken);
                mainHandler.post(pushTokenRunnable);
            }
        }

        // Get shared preferences
        final SharedPreferences prefs = getSharedPreferences(
                PushNotificationsActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);

        // Put values
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, refreshedToken);
        editor.putInt("appVersion", 3007009);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }


    /**
     * Sends the push token to the server.
     *
     * @param pushToken the push token to send.
     */
    final void sendPushToken(final String pushToken) {

        // A new UserLogic is built for each call, so no instance is shared between sends.
        final UserLogic userLogic = new UserLogic();
        userLogic.setPushToken(pushToken, new PushTokenCallback(this));
    }
}
