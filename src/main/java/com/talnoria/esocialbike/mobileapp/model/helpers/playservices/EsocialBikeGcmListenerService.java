/*
 * Receives Firebase push messages and routes each by the payload's "type" to either a system
 * notification or an in-app local broadcast. Messages are dropped unless a user is loaded and has
 * an id. In the background every message goes to ESocialBikeNotificationManager. In the
 * foreground, types 7 to 15 and 17 become broadcasts with the action GCM_IN_APP_RESULT and GCM_*
 * extras, while any other type still becomes a notification. A refreshed push token is handed to
 * UserLogic.setPushToken on the main thread.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import app.util.AppHelpers;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.util.UserSingletonUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EsocialBikeGcmListenerService extends FirebaseMessagingService {

    private static final String tag = EsocialBikeGcmListenerService.class.getSimpleName();
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Every notification from this service uses this one id, so each new one replaces the previous
     * one.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Action of every in-app broadcast sent here; the other GCM_ constants name its extras.
     */
    public static final String GCM_IN_APP_RESULT =
                    "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_RESULT";
    public static final String GCM_IN_APP_MESSAGE_BODY =
                    "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_BODY";
    public static final String GCM_IN_APP_MESSAGE_TYPE =
                    "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_TYPE";
    public static final String GCM_CRASH_USERNAME =
                    "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_USERNAME";
    public static final String GCM_USER_ID =
                    "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_USER_ID";
    public static final String GCM_CRASH_TIME =
                    "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_TIME";
    public static final String GCM_CRASH_LATITUDE =
                    "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_LATITUDE";
    public static final String GCM_CRASH_LONGITUDE =
                    "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_LONGITUDE";

    private LocalBroadcastManager localBroadcastManager;


    /**
     * The Handler is built with the no-argument constructor, which binds to the calling thread's
     * Looper, so onNewToken runs this on the main looper.
     */
    private void sendPushToken(String pushToken) {
        UserLogic logic = new UserLogic();
        logic.setPushToken(pushToken, new Handler() {
            @Override
            public void handleMessage(@NotNull Message msg) {
                super.handleMessage(msg);
            }
        });


    }

    /**
     * With a null message the broadcast is still sent, but it carries only the action, with no
     * body or type extras.
     */
    private void broadcastInAppResult(String message, int type) {
        Intent broadcastIntent = new Intent(GCM_IN_APP_RESULT);
        if (message != null) {
            broadcastIntent.putExtra(GCM_IN_APP_MESSAGE_BODY, message);
            broadcastIntent.putExtra(GCM_IN_APP_MESSAGE_TYPE, type);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Like broadcastInAppResult, plus the sender id; with a null message none of the three extras
     * is attached.
     */
    private void broadcastInAppResultWithUserId(String message, int type, String userId) {
        Intent broadcastIntent = new Intent(GCM_IN_APP_RESULT);
        if (message != null) {
            broadcastIntent.putExtra(GCM_IN_APP_MESSAGE_BODY, message);
            broadcastIntent.putExtra(GCM_IN_APP_MESSAGE_TYPE, type);
            broadcastIntent.putExtra(GCM_USER_ID, userId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any message callback, because every broadcast path reads this field.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Reloads the user singleton before the user check below reads it.
        UserSingletonUtil.resumeSingleton(ApplicationSingleton.getApplication());

        if (UserSingleton.get().getUser() == null || AppHelpers.getUserId() == null) return;

        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        String btName = data.get("btName");

        // In the background all types, including 15 and 17, become system notifications, and the
        // delivered-count text rules apply there.
        if (LifecycleManager.get().isInBackground()) {
            ESocialBikeNotificationManager.with(this);
            ESocialBikeNotificationManager.getInstance()
                            .sendNotification(getApplicationContext(), message, data,
                                            NOTIFICATION_ID);
        } else {
            // A foreground message without a type is dropped, with no notification and no
            // broadcast.
            if (data.get("type") != null) {
                int type = Integer.parseInt(data.get("type"));
                // Bike alarm range. For types 7 and 8, sendResult updates the alarm bike list as
                // the notification path does, but it plays no sound here.
                if (type >= 7 && type <= 11) {
                    sendResult(message, btName, type);
                } else if (type == 14) {
                    String userFullName = (data.containsKey("fullName") ? String.valueOf(data.get("fullName")) : "");
                    // lat, lon and ts must be present and numeric, since a missing key becomes the
                    // text "null" and the parse throws NumberFormatException, so no broadcast is
                    // sent. For example, lat "41.1", lon "-8.6" and ts "1700" give the doubles
                    // 41.1 and -8.6 and the long 1700.
                    Double lat = Double.parseDouble(String.valueOf(data.get("lat")));
                    Double lon = Double.parseDouble(String.valueOf(data.get("lon")));
                    String userId = String.valueOf(data.get("userId"));
                    long ts = Long.parseLong(String.valueOf(data.get("ts")));

                    Intent broadcastIntent = new Intent(GCM_IN_APP_RESULT);
                    if (message != null) {
                        broadcastIntent.putExtra(GCM_IN_APP_MESSAGE_BODY, message);
                        broadcastIntent.putExtra(GCM_IN_APP_MESSAGE_TYPE, type);
                        broadcastIntent.putExtra(GCM_CRASH_USERNAME, userFullName);
                        broadcastIntent.putExtra(GCM_CRASH_TIME, ts);
                        broadcastIntent.putExtra(GCM_CRASH_LATITUDE, lat);
                        broadcastIntent.putExtra(GCM_CRASH_LONGITUDE, lon);
                        broadcastIntent.putExtra(GCM_USER_ID, userId);
                    }
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                } else if (type == 15) {
                    // cid is the requester id for crash-contact (15) and follow (17) requests, and
                    // it is sent as GCM_USER_ID.
                    broadcastInAppResultWithUserId(message, type, String.valueOf(data.get("cid")));
                } else if (type == 17) {
                    broadcastInAppResultWithUserId(message, type, String.valueOf(data.get("cid")));
                } else if (type == 12) {
                    broadcastInAppResult(message, type);
                } else if (type == 13) {
                    broadcastInAppResult(message, type);
                } else {
                    // Types with no in-app route still become a system notification while the app
                    // is in front.
                    ESocialBikeNotificationManager.with(this);
                    ESocialBikeNotificationManager.getInstance().sendNotification(getApplicationContext(), message, data, NOTIFICATION_ID);
                }
            }
        }
    }

    @Override
    public void onNewToken(@NotNull String registrationId) {
        // Posts to the main looper so the Handler created in sendPushToken has a Looper to bind
        // to.
        Handler handler = new Handler(ApplicationSingleton.getApplication().getMainLooper());
        handler.post(
                        () -> sendPushToken(registrationId));
    }

    /**
     * The alarm list changes only when the message is non-null, while the broadcast is sent either
     * way.
     */
    public void sendResult(String message, String btName, int type) {
        Intent broadcastIntent = new Intent(GCM_IN_APP_RESULT);
        if (message != null) {
            broadcastIntent.putExtra(GCM_IN_APP_MESSAGE_BODY, message);
            broadcastIntent.putExtra(GCM_IN_APP_MESSAGE_TYPE, type);
            if (type == 7) {
                DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(btName);
            } else if (type == 8) {
                DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(btName);
            }
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
