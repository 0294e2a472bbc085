/*
 * Turns an incoming push payload into one system notification, chosen by the payload's numeric
 * "type". with() creates a process-wide instance, and getInstance() fetches it. sendNotification
 * first records side effects for some types: the alarm sound and alarm bike list for 7 and 8, and
 * a crash record for 14. It then builds the notification. Types 15 and 17 get accept and deny
 * buttons that open a stack of screens, and every other type opens the splash screen on tap. A
 * stored count of delivered notifications decides whether the real message or a generic one is
 * shown.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.pushnotifications.PushNotificationsPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialFollowActivity;

import java.util.Map;
import java.util.WeakHashMap;

public class ESocialBikeNotificationManager {
    private static ESocialBikeNotificationManager instance;

    public static final int NOTIFICATION_ID_CRASH = 14;

    private WeakHashMap<Integer, Notification> notifications = new WeakHashMap<>();

    private ESocialBikeNotificationManager() {

    }

    /**
     * Throws ExceptionInInitializerError instead of creating the instance, so callers must run
     * with() first, as the listener service does before each call.
     */
    public static ESocialBikeNotificationManager getInstance() {
        if (instance == null)
            throw new ExceptionInInitializerError("Notification manager should be initialized");
        else return instance;
    }

    /**
     * Creates the shared instance on the first call only; later calls keep the existing one.
     */
    public static void with(Context context) {
        if (instance == null)
            instance = new ESocialBikeNotificationManager();
    }

    /**
     * Integer.parseInt on "type" runs outside the try block, so a missing or non-numeric type
     * throws NumberFormatException out of this method and nothing is posted. notificationId goes
     * straight to notify(), so a later call with the same id replaces the shown notification.
     */
    public void sendNotification(final Context context, final String msg, final Map<String, String> data,
                                 int notificationId) {
        NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Read once at the start. Both the type checks and the content text use this snapshot, and
        // it is written back as this value plus one only after posting.
        int deliveredPushNotifications = PushNotificationsPreferences.get().getDeliveredPushNotifications();

        int type = Integer.parseInt(data.get("type"));
        Intent notificationIntent;

        try {
            if (type == 7) {
                //Handle alarm sound on the phone, with the siren loaded here when no screen has loaded it
                MediaPlayerHelpers.getInstance(context).initMediaPlayer();
                MediaPlayerHelpers.getInstance(context)
                                .handleAlarmSound(1);
            }

            // Default tap target: the splash screen with a "push" flag, used as the content intent
            // for every type except 15 and 17.
            notificationIntent = new Intent(context, SplashScreenActivity.class);

            notificationIntent.putExtra("push", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            String btName;
            if (type == 7) {
                btName = data.get("btName");
                DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(btName);
            } else if (type == 8) {
                btName = data.get("btName");
                DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(btName);
            } else if (type == 14) {
                // Packs the crash details into one pipe-joined string in the order name, lat, lon,
                // ts, userId. A missing name becomes empty, but any other missing key becomes the
                // text "null". For example name Rider, lat 41.1, lon -8.6, ts 1700 and userId 42
                // give "Rider|41.1|-8.6|1700|42".
                String fullName = (data.containsKey("fullName") ? String.valueOf(data.get("fullName")) : "");
                fullName += "|" + String.valueOf(data.get("lat"))
                            + "|" + String.valueOf(data.get("lon"))
                            + "|" + String.valueOf(data.get("ts"))
                            + "|" + String.valueOf(data.get("userId"));

                DiagnosticDataPreferences.get().setBikeCrashReceived(fullName);
            }

            // After the first delivered notification, every type except 14, 15 and 17 becomes -1,
            // once the alarm list above is updated: the text becomes the generic "more messages"
            // string.
            if (deliveredPushNotifications >= 1 && type != 14 && type != 15 && type != 17) {
                type = -1;
            }

        } catch (Exception e) {
            // Reached if any step inside the try throws. It rebuilds the same splash intent, and
            // type keeps its parsed value because the -1 step is skipped.
            notificationIntent = new Intent(context, SplashScreenActivity.class);

            notificationIntent.putExtra("push", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent given to any earlier
        // notification built here and issues a fresh one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        // On Android 8 and later the notification is posted to the channel with this id.
        // BigTextStyle keeps the full msg for the expanded view even when the collapsed text is
        // the generic string.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.talnoria.esocialbike.mobileapp")
                        .setContentTitle(context.getString(R.string.app_label))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //SmallIcon with transparent fond for API>=21
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_transparent);
        } else {
            //Regular launcher icon for API<21
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // Crash-contact request: both buttons open CrashDetectionReceivedRequestsActivity with the
        // sender's "cid" and the action CONFIRM or DENY. They sit on a back stack of splash, main
        // page, settings and crash detection settings, so pressing back walks down through those
        // screens.
        if (type == 15) {

            Intent acceptIntent = new Intent(context, CrashDetectionReceivedRequestsActivity.class);
            TaskStackBuilder tsbAccept = TaskStackBuilder.create(context);
            tsbAccept.addNextIntent(new Intent(context, SplashScreenActivity.class));
            tsbAccept.addNextIntent(new Intent(context, MainPageActivity.class));
            tsbAccept.addNextIntent(new Intent(context, NewSettingsActivity.class));
            tsbAccept.addNextIntent(new Intent(context, CrashDetectionSettingsActivity.class));
            tsbAccept.addNextIntent(acceptIntent);
            acceptIntent.putExtra("push", true);
            acceptIntent.putExtra("NOTIFICATION_USER_ID", data.get("cid"));
            acceptIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            acceptIntent.setAction("CONFIRM");

            Intent denyIntent = new Intent(context, CrashDetectionReceivedRequestsActivity.class);
            denyIntent.putExtra("push", true);
            denyIntent.putExtra("NOTIFICATION_USER_ID", data.get("cid"));
            denyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            denyIntent.setAction("DENY");
            TaskStackBuilder tsbDeny = TaskStackBuilder.create(context);
            tsbDeny.addNextIntent(new Intent(context, SplashScreenActivity.class));
            tsbDeny.addNextIntent(new Intent(context, MainPageActivity.class));
            tsbDeny.addNextIntent(new Intent(context, NewSettingsActivity.class));
            tsbDeny.addNextIntent(new Intent(context, CrashDetectionSettingsActivity.class));
            tsbDeny.addNextIntent(denyIntent);

            // The distinct request codes 34 and 35 keep the accept and deny pending intents apart
            // from each other.
            PendingIntent acceptIntentPendingIntent = tsbAccept.getPendingIntent(34, PendingIntent.FLAG_UPDATE_CURRENT, null);
            PendingIntent denyIntentPendingIntent = tsbDeny.getPendingIntent(35, PendingIntent.FLAG_CANCEL_CURRENT, null);

            mBuilder.addAction(R.drawable.ic_check_black_24dp, context.getString(R.string.accept), acceptIntentPendingIntent);
            mBuilder.addAction(R.drawable.ic_close_black_24dp, context.getString(R.string.deny), denyIntentPendingIntent);
        } else if (type == 17) {

            // Follow request: the same two-button layout as type 15, but the buttons open the
            // followers view of SocialFollowActivity with the requester's "cid". The back stack is
            // shorter, holding only splash and main page.
            Intent acceptIntent = new Intent(context, SocialFollowActivity.class);
            acceptIntent.putExtra("EXTRA_FOLLOWERS", true);
            TaskStackBuilder tsbAccept = TaskStackBuilder.create(context);
            tsbAccept.addNextIntent(new Intent(context, SplashScreenActivity.class));
            tsbAccept.addNextIntent(new Intent(context, MainPageActivity.class));
            tsbAccept.addNextIntent(acceptIntent);
            acceptIntent.putExtra("push", true);
            acceptIntent.putExtra("NOTIFICATION_REQUEST_USER_ID", data.get("cid"));
            acceptIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            acceptIntent.setAction("CONFIRM");

            Intent denyIntent = new Intent(context, SocialFollowActivity.class);
            denyIntent.putExtra("EXTRA_FOLLOWERS", true);
            denyIntent.putExtra("push", true);
            denyIntent.putExtra("NOTIFICATION_REQUEST_USER_ID", data.get("cid"));
            denyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            denyIntent.setAction("DENY");
            TaskStackBuilder tsbDeny = TaskStackBuilder.create(context);
            tsbDeny.addNextIntent(new Intent(context, SplashScreenActivity.class));
            tsbDeny.addNextIntent(new Intent(context, MainPageActivity.class));
            tsbDeny.addNextIntent(denyIntent);

            PendingIntent acceptIntentPendingIntent = tsbAccept.getPendingIntent(34, PendingIntent.FLAG_UPDATE_CURRENT, null);
            PendingIntent denyIntentPendingIntent = tsbDeny.getPendingIntent(35, PendingIntent.FLAG_CANCEL_CURRENT, null);

            mBuilder.addAction(R.drawable.ic_check_black_24dp, context.getString(R.string.accept), acceptIntentPendingIntent);
            mBuilder.addAction(R.drawable.ic_close_black_24dp, context.getString(R.string.deny), denyIntentPendingIntent);
        }


        // Full text is shown only when nothing has been counted yet, or for types 15 and 17. For
        // example, with three already delivered, a type 14 crash alert shows the generic string
        // when collapsed.
        if (deliveredPushNotifications == 0 || type == 15 || type == 17) {
            mBuilder.setContentText(msg);
        } else {
            mBuilder.setContentText(context.getString(R.string.push_more_messages));
        }

        // Types 15 and 17 get no tap target on the body, so only their buttons open a screen.
        if (type != 15 && type != 17)
            mBuilder.setContentIntent(contentIntent);

        // With no signed-in user nothing is posted and the counter stays the same, but the alarm
        // sound and preference updates above have already run.
        if (UserSingleton.get().getUser() == null) return;

        mNotificationManager.notify(notificationId, mBuilder.build());
        // Counts only notifications actually posted. Once the count is 1 or more, later
        // notifications other than types 15 and 17 show the generic text.
        PushNotificationsPreferences.get().setDeliveredPushNotifications(deliveredPushNotifications+1);
    }

}
