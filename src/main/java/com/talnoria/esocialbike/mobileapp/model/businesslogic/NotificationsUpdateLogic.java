/*
 * Downloads the current user's notifications, keeps the latest list in a process-wide singleton
 * and clears cached server responses that those notifications make stale.
 * Updater.downloadNotifications sends the request and receives the outcome on a Handler. For a
 * usable body it calls handleNotificationsResponse, which deserializes it, stores it in
 * NotificationsUpdateLogic and invalidates cache entries; then the static callback is told and the
 * caller's handler gets message 3. Error statuses are passed to the caller's handler as other
 * message codes. The callback is static, so attachCallback and detachCallback set and clear one
 * listener for every Updater.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.CachedContentsDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsUpdateLogic extends SubjectBase {

    private static NotificationsUpdateLogic instance;
    /**
     * Starts empty and is replaced as a whole, never merged, by setNotifications after each
     * successful parse; getNotifications returns this same list object.
     */
    private List<NotificationEntity> notifications = new ArrayList<>();

    private NotificationsUpdateLogic() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static NotificationsUpdateLogic getInstance() {
        if (instance == null) {
            instance = new NotificationsUpdateLogic();
        }

        return instance;
    }

    public List<NotificationEntity> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<NotificationEntity> notificationEntities) {
        this.notifications = notificationEntities;
    }

    public interface NotificationLogicCallback {
        void onNotificationDownloaded();
    }

    public static class Updater extends BaseLogic {

        /**
         * Static, so it outlives any single Updater and serves every download. The handler calls
         * it only on the path that has a response body.
         */
        private static NotificationLogicCallback callback;

        private SharedPreferences preferences;

        /**
         * Stores the deserialized list in the singleton before doing any cache work. A
         * JSONException is recorded to Crashlytics, and the previously stored list stays in place
         * because setNotifications is never reached.
         */
        static void handleNotificationsResponse(Updater updater, String responseBody) {
            List<NotificationEntity> notificationEntityList;
            try {
                notificationEntityList = JSONDeserializer.notificationsList(responseBody);
                NotificationsUpdateLogic.getInstance().setNotifications(notificationEntityList);

                CachedContentsDAO cachedContentsDAO = new CachedContentsDAO();
                String serverPath = ApplicationSingleton.getApplication().getServerPath();
                // The cache path fragments to clear come from app configuration under this key.
                // Every qualifying notification walks the whole array again, so with two such
                // notifications each key is invalidated twice.
                String[] toInvalidate = updater.mApp.getReader().getArrayFromKey("getNotificationsList.toInvalidate");

                for (NotificationEntity entity : notificationEntityList) {
                    // Only notification types 0 to 4 invalidate cached contents
                    if (entity.getType() == 0 ||
                            entity.getType() == 1 ||
                            entity.getType() == 2 ||
                            entity.getType() == 3 ||
                            entity.getType() == 4) {
                        for (String toInvalid : toInvalidate) {
                            // Fragments are matched by substring and tested in this order. Cache
                            // keys are serverPath, then the fragment, then the second and first
                            // elements of getContentIdAndUserId. For example, fragment
                            // bike/details with ids 7 and 42 gives a key ending in
                            // bike/details_42_7.
                            if (toInvalid.contains("bike/details")) {
                                // Content type 3: bike
                                int[] ids = cachedContentsDAO.getContentIdAndUserId(3);
                                VolleyRestHelper
                                        .getInstance()
                                        .invalidateCache(ApplicationSingleton.getApplication().getContext(),
                                                serverPath + toInvalid + "_" + ids[1] + "_" + ids[0]);
                            } else if (toInvalid.contains("achievements/details")) {
                                // Content type 1: achievement
                                int[] ids = cachedContentsDAO.getContentIdAndUserId(1);
                                VolleyRestHelper
                                        .getInstance()
                                        .invalidateCache(ApplicationSingleton.getApplication().getContext(),
                                                serverPath + toInvalid + "_" + ids[1] + "_" + ids[0]);
                            } else if (toInvalid.contains("routes/details")) {
                                // Content type 2: route
                                int[] ids = cachedContentsDAO.getContentIdAndUserId(2);
                                VolleyRestHelper
                                        .getInstance()
                                        .invalidateCache(ApplicationSingleton.getApplication().getContext(),
                                                serverPath + toInvalid + "_" + ids[1] + "_" + ids[0]);
                            } else if (toInvalid.contains("user/co2_details") ||
                                    toInvalid.contains("personal_page/get_followed") ||
                                    toInvalid.contains("personal_page/get_followers") ||
                                    toInvalid.contains("personal_page/get_user")) {
                                //per invalidare la personal_page di qualsiasi utente, specificare l'userid dell'utente corrente

                                VolleyRestHelper
                                        .getInstance()
                                        .invalidateCache(ApplicationSingleton.getApplication().getContext(),
                                                serverPath + toInvalid + "_" + UserSingleton.get().getUser().getUserId());
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        public static void attachCallback(final NotificationLogicCallback callback) {
            try {
                Updater.callback = callback;
            } catch (final ClassCastException e) {
                TalnoriaLogger.logError("Notifica", "Eccezione", e);
            }
        }

        public static void detachCallback() {
            callback = null;
        }

        /**
         * Must run on a thread that has a Looper, because the Handler below is built with the
         * no-argument constructor and binds to the calling thread. The response handling, cache
         * invalidation included, also runs on that thread.
         */
        public void downloadNotifications(final Handler handler, boolean doNotUpdate) {

            // Sets the download flag in the notifiche preferences to false on every call, before
            // the user check, so even an early return leaves it cleared.
            preferences = mApp.getSharedPreferences("notifiche",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("download", false);
            editor.apply();

            StringBuilder notificationsPath = new StringBuilder().append(getServerPath());
            String url = AppHelpers.appendPath(mApp,
                    "notificationsList", notificationsPath);

            final JSONObject requestBody = new JSONObject();

            User user = UserSingleton.get().getUser();

            // Without a user id nothing is sent and the caller's handler gets no message at all.
            if (user.getUserId() == null) {
                return;
            } else {
                try {
                    // If filling the body fails, the error is only recorded and the request is
                    // still sent with whatever fields were already set.
                    requestBody.put("userId", user.getUserId());
                    requestBody.put("language", user.getLanguage());
                    requestBody.put("doNotUpdate", doNotUpdate);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Translates the REST helper's reply for the caller. Only what 0 is handled, and obj
            // holds either a bare status code as text or the response body. A 500 becomes message
            // 2, a 503 is passed on as 503, and 404, 401 and 405 send nothing. A null obj reports
            // 3 without any parsing.
            Handler msgHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // 0: the request completed
                    if (msg.what == 0) {
                        if (msg.obj != null) {
                            String responseString = String.valueOf(msg.obj);
                            if (responseString.equals(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR))) {
                                // The request "failed", as there was an internal server error
                                handler.sendEmptyMessage(2);
                            } else if (responseString.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))) {
                                // The service is unavailable
                                handler.sendEmptyMessage(503);
                            } else if (responseString.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND)) ||
                                    responseString.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED)) ||
                                    responseString.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) {
                                // 404, 401 and 405 are not reported to the caller
                            } else {
                                //We have a result, so we attempt to deserialize it
                                final String notifications = String.valueOf(msg.obj);

                                // Parsing, storing and invalidation all finish before the callback
                                // and message 3. If parsing failed, both of them still run and see
                                // the previous list.
                                handleNotificationsResponse(Updater.this, notifications);

                                if (callback != null) {
                                    callback.onNotificationDownloaded();
                                }

                                // 3: download finished
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                }
            };

            // Sent as GET with the JSON body and the connectivity state taken at this moment; the
            // reply arrives at msgHandler.
            VolleyRestHelper
                    .getInstance()
                    .sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET",
                            url,
                            requestBody,
                            true,
                            AppHelpers.getApiKey(),
                            AppHelpers.getUserId(),
                            user.getUserId(),
                            BaseLogic.socialRequestPriorityNormal,
                            ConnectionHelper.isConnected(mApp),
                            msgHandler
                    );
        }
    }
}
