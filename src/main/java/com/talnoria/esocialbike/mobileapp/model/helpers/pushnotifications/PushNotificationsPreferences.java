package com.talnoria.esocialbike.mobileapp.model.helpers.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

/**
 * The count of push notifications shown, kept in the "push_notifications" preferences.
 */
public class PushNotificationsPreferences {

    private static final String DELIVERED_PUSH_NOTIFICATIONS = "DELIVERED_PUSH_NOTIFICATIONS";

    private static PushNotificationsPreferences instance;

    private final SharedPreferences preferences;

    private PushNotificationsPreferences(Context context) {
        preferences = context.getSharedPreferences("push_notifications", Context.MODE_PRIVATE);
    }

    public static PushNotificationsPreferences get() {
        if (instance == null) {
            instance = new PushNotificationsPreferences(ApplicationSingleton.getApplication());
        }
        return instance;
    }

    public int getDeliveredPushNotifications() {
        return preferences.getInt(DELIVERED_PUSH_NOTIFICATIONS, 0);
    }

    public void setDeliveredPushNotifications(int delivered) {
        preferences.edit().putInt(DELIVERED_PUSH_NOTIFICATIONS, delivered).apply();
    }

    public void clearDeliveredPushNotifications() {
        preferences.edit().remove(DELIVERED_PUSH_NOTIFICATIONS).apply();
    }
}
