package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Cache;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class in charge of all the share utility exchange of data between the mobile and the server.
 */
public class ShareLogic extends BaseLogic {

    /**
     * Sends the share of a content to the server and, on success, invalidates the related cache entries.
     *
     * @param serverId          The key of the shared content
     * @param currentUserId     The id of the user who shares the content
     * @param modificationSN    Sent as the "snF" flag
     * @param instagramSharedSN Sent as the "snT" flag
     * @param resourceType      The type of the shared content
     * @param forumUrl          Not sent to the server
     * @param handler           Receives 0 on success, 2 on server error and 503 when the service is unavailable
     */
    public void shareContent(String serverId, String currentUserId, boolean modificationSN, boolean instagramSharedSN, String resourceType, String forumUrl, final Handler handler) {
        //Build the API string
        String urlString = AppHelpers.appendPath(mApp, "contentsSet_share", new StringBuilder().append(getServerPath()));

        //Build the JSON object
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("key", serverId);
            jsonRequest.put("userId", currentUserId);
            jsonRequest.put("snF", modificationSN ? 1 : 0);
            jsonRequest.put("snT", instagramSharedSN ? 1 : 0);
            jsonRequest.put("type", resourceType);
        } catch (JSONException e) {
            // A failed put is only recorded. The request is still sent.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //Call the server
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "POST",
                urlString,
                jsonRequest,
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                AppHelpers.getUserId(),
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Messages with any other what value are ignored, and the caller's handler
                        // gets nothing.
                        if (msg.what == 0) { //success
                            // On success a null payload means the share was accepted. A non-null
                            // payload here carries an error status as text.
                            if (msg.obj == null) {
                                // The caller is told of success before the cache entries are
                                // invalidated.
                                handler.sendEmptyMessage(0);

                                // Each entry is matched by substring in this order, so an entry
                                // containing both "explore" and another marker only takes the
                                // explore branch.
                                for (String shareUrl : mApp.getReader().getArrayFromKey("shareContent.toInvalidate")) {
                                    if (shareUrl.contains("explore")){
                                            //TODO Check what happens in the cache when the user is in Explore and invalidate all the element in the cache till the maximum request in lazy loading was done
                                            Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();

                                        // Explore pages are cached as path_userId_1,
                                        // path_userId_2, and so on. Pages are invalidated from 1
                                        // upward, at most 99 of them, until the first page not
                                        // found in the cache.
                                        for (int i = 1; i < 100; i++) {
                                            String cacheUrl = BaseLogic.getServerPath() + shareUrl + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;

                                            if (cache.get(cacheUrl) != null) {
                                                VolleyRestHelper.getInstance().invalidateCache(
                                                        ApplicationSingleton.getApplication().getContext(),
                                                        cacheUrl);
                                            } else {
                                                // A gap ends the scan. If page 2 is missing, page 3
                                                // and later are left untouched.
                                                break;
                                            }
                                        }

                                    } else if (shareUrl.contains("routes/list")) {
                                        // Only the entry keyed with the first day of the current
                                        // month is invalidated; other months stay cached.
                                        int currentMonth = DateHelper.currentMonthAsInt();
                                        int currentYear = DateHelper.currentYear();

                                        //Invalidate the routes/list cache by setting the first day of the month
                                        VolleyRestHelper.getInstance().invalidateCache(
                                                ApplicationSingleton.getApplication().getContext(),
                                                getServerPath() + shareUrl + "_" + UserSingleton.get().getUser().getUserId() + "_" + DateHelper.firstDayOfMonth(currentMonth, currentYear));

                                    } else if (shareUrl.contains("bike/details")) {
                                        // Argument 3 is used for bike/details, 1 for
                                        // achievements/details and 2 for routes/details. Element 1
                                        // follows shareUrl + "_" in the key, and element 0 is
                                        // passed on to appendAndInvalidateCache.
                                        int userId_and_sortMode[] = BaseLogic.cacheDao.getContentIdAndUserId(3);
                                        StringBuilder cacheUrl = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(cacheUrl, shareUrl, "_");
                                        AppHelpers.appendAndInvalidateCache(cacheUrl.append(userId_and_sortMode[1]).append("_"), userId_and_sortMode[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());

                                    } else if (shareUrl.contains("achievements/details")) {
                                        int userId_and_sortMode[] = BaseLogic.cacheDao.getContentIdAndUserId(1);
                                        StringBuilder cacheUrl = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(cacheUrl, shareUrl, "_");
                                        AppHelpers.appendAndInvalidateCache(cacheUrl.append(userId_and_sortMode[1]).append("_"), userId_and_sortMode[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());

                                    } else if (shareUrl.contains("routes/details")) {
                                        int userId_and_sortMode[] = BaseLogic.cacheDao.getContentIdAndUserId(2);
                                        StringBuilder cacheUrl = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(cacheUrl, shareUrl, "_");
                                        AppHelpers.appendAndInvalidateCache(cacheUrl.append(userId_and_sortMode[1]).append("_"), userId_and_sortMode[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else {
                                        // Other entries are keyed as server path + entry + "_" +
                                        // current user id.
                                        VolleyRestHelper.getInstance().invalidateCache(
                                                ApplicationSingleton.getApplication().getContext(),
                                                getServerPath() + shareUrl + "_" + UserSingleton.get().getUser().getUserId());
                                    }
                                }

                            } else { // error
                                // "503" is forwarded as 503. "500" and any other code are
                                // forwarded as 2.
                                String str = String.valueOf(msg.obj);
                                if (str.equals(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR))) {
                                    handler.sendEmptyMessage(2);
                                } else if (str.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))) {
                                    handler.sendEmptyMessage(503);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }
                });
    }
}
