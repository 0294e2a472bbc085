/*
 * Sends four social requests (add like, post comment, remove comment, remove like) through the
 * shared VolleyRestHelper. After a reply that counts as success, it clears matching entries from
 * Volley's response cache so later reads fetch fresh data. Each request method builds a JSON body,
 * sends it at socialRequestPriorityNormal, and passes the reply to its own anonymous Handler,
 * which turns status codes into messages for the caller's Handler: 500 becomes what 2 and 503
 * stays 503. The URLs to clear come from a per-operation array read through mApp's reader, and the
 * five path constants below choose how each cache key is built. fromTextToComment can build the
 * CommentEntity that postNewComment reads its id and body from.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Cache;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.CommentEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the comment and like logic for Social Module
 */
public class CommentLikeLogic extends BaseLogic {

    /**
     * These substrings are tested with String.contains against each configured URL to choose the
     * cache-key shape. The handlers test EXPLORE, then ROUTES_LIST, BIKE_DETAILS,
     * ACHIEVEMENTS_DETAILS and ROUTES_DETAILS, so a URL containing several is handled by the
     * earliest match. A URL matching none falls to the default branch.
     */
    public static final String EXPLORE = "explore";
    /**
     * ROUTES_LIST and ROUTES_DETAILS share the "routes/" prefix but neither contains the other, so
     * a URL cannot match one just by containing the other.
     */
    public static final String ROUTES_LIST = "routes/list";
    public static final String ROUTES_DETAILS = "routes/details";
    public static final String BIKE_DETAILS = "bike/details";
    public static final String ACHIEVEMENTS_DETAILS = "achievements/details";

    /**
     * This webservice allows to add the a user's like in resources.
     *
     * @param userId:      Id of the user which has liked the content
     * @param type:        The type of content
     * @param key:         Id of the content which has been like
     * @param other:       Not used
     * @param userLike:    The like sent to the server
     * @param handler      That will be executed when this request returns.
     */
    public void addLike(final String userId, String type, String key, String other, String userLike, final Handler handler) {
        //Parse body
        JSONObject obj = new JSONObject();
        // Every value goes in under a fixed name. If a put throws, the exception is recorded in
        // Crashlytics and the request still goes out with whatever fields were added before the
        // failure.
        try {
            obj.put("key", key);
            obj.put("userId", userId);
            obj.put("type", type);
            obj.put("userLike", userLike);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The string built here from getServerPath() and the "contentsSet_likes" key is the
        // address handed to sendVolleyRequest right after the HTTP method.
        String initAccessToken = AppHelpers.appendPath(mApp, "contentsSet_likes", new StringBuilder()
                .append(getServerPath()));

        // Connectivity is read once, when the request is handed over, not when the reply arrives.
        // The no-argument Handler constructor below binds to the calling thread's Looper, so
        // addLike must run on a thread that has one (Android throws otherwise), and the reply is
        // handled on that thread.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST", initAccessToken, obj, true, AppHelpers.getApiKey(),
                AppHelpers.getUserId(), userId, socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler() {

                    // Every decision about the reply is made here. The caller's handler only ever
                    // receives what 0, 2 or 503 from this callback.
                    @Override
                    public void handleMessage(Message message) {
                        // Handler's default handleMessage does nothing, so this call changes no
                        // behaviour.
                        super.handleMessage(message);
                        // Only what == 0 is acted on. Any other value from the helper produces no
                        // message for the caller and clears no cache.
                        if (message.what == 0) {
                            // For addLike, a non-null obj is read as a status code. A null obj is
                            // the only case treated as success.
                            if (message.obj != null) {
                                // String.valueOf makes the check independent of type: an Integer
                                // 500 and the text "500" both compare equal to "500".
                                String response = String.valueOf(message.obj);
                                if (response.equals(String.valueOf(500))) {
                                    // The caller sees 500 as what 2, not 500, so its handler must
                                    // test for 2.
                                    handler.sendEmptyMessage(2);

                                } else if (response.equals(String.valueOf(503))) {
                                    // 503 is passed on as its own number. Any other non-null reply
                                    // sends the caller nothing and leaves the cache untouched.
                                    handler.sendEmptyMessage(503);
                                }
                            } else {
                                //Invalidate cache --> if exitst
                                handler.obtainMessage(0).sendToTarget();
                                // The caller's what 0 is queued before this loop runs, so its
                                // handleMessage executes later on its own looper, not in the
                                // middle of invalidation. Each entry of the "addLike.toInvalidate"
                                // array is one cached URL family to clear.
                                String[] urls = mApp.getReader().getArrayFromKey("addLike.toInvalidate");
                                for (String url : urls) {
                                    String keyInvalidate;
                                    // Branch order fixes the key shape, so moving a branch changes
                                    // which keys get cleared for URLs that contain more than one
                                    // constant.
                                    if (url.contains(EXPLORE)) {
                                        // The cache is fetched so existing entries can be probed
                                        // before clearing them; the other branches invalidate
                                        // without probing.
                                        Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                        // Paged keys end in _1 to _99. The loop clears pages while
                                        // they exist and stops at the first one missing: with
                                        // pages 1, 2 and 4 cached, it clears 1 and 2, finds 3
                                        // absent and leaves 4.
                                        for (int i = 1; i < 100; i++) {
                                            // The user id comes from UserSingleton, the signed-in
                                            // user, not from the userId argument. Server path S,
                                            // url U, user 7 and page 2 give the key S + U +
                                            // "_7_2".
                                            keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                            // Cache.get returns null for an absent key, which ends
                                            // the walk.
                                            if (cache.get(keyInvalidate) != null) {
                                                VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                            } else {
                                                // Pages beyond a gap are never reached, so the walk
                                                // relies on cached pages being numbered without gaps
                                                // from 1.
                                                break;
                                            }
                                        }
                                    } else if (url.contains(ROUTES_LIST)) {
                                        // Only the current month's list is cleared. The key ends
                                        // in the string form of DateHelper.firstDayOfMonth for the
                                        // current month and year, so lists cached under other
                                        // months keep their entries.
                                        int currentMonth = DateHelper.currentMonthAsInt();
                                        int currentYear = DateHelper.currentYear();
                                        String firstDate = String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear));
                                        keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + firstDate;
                                        // This key is invalidated directly, whether or not it is
                                        // present in the cache.
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                    } else if (url.contains(BIKE_DETAILS)) {
                                        // cacheDao.getContentIdAndUserId is called with 3 here,
                                        // with 1 in the achievements branch and with 2 in the
                                        // route-details branch. Element [1] of the result is
                                        // appended after what appendServerPathAndTwo writes,
                                        // followed by "_". Element [0] is passed separately to
                                        // appendAndInvalidateCache, which completes and clears the
                                        // key.
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(3);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        // The builder is passed still open. The rest of the key is
                                        // added inside appendAndInvalidateCache, not here.
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else if (url.contains(ACHIEVEMENTS_DETAILS)) {
                                        // Same key construction as the bike branch, with 1 as the
                                        // lookup argument.
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(1);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else if (url.contains(ROUTES_DETAILS)) {
                                        // Same key construction again, with 2 as the lookup
                                        // argument.
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(2);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else {
                                        // Default for URLs matching no constant: the key is what
                                        // appendServerPathAndTwo writes for url and "_", followed
                                        // by the userId argument. For userId "15" it ends in "_15"
                                        // if that helper leaves a trailing underscore.
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        keyInvalidate = keyBuilder.append(userId).toString();
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                    }
                                }
                            }
                        }
                    }
                });

    }


    /**
     * This webservice allows to add the a new comment of the user.
     *
     * @param comment:     The comment entity.
     * @param userId:      Id of the user which has commented the content
     * @param type:        The type of content
     * @param key:         Id of the content which has been commented
     * @param other:       Not used
     * @param handler      That will be executed when this request returns.
     */
    public void postNewComment(CommentEntity comment, final String userId, String type, final String key, String other, final Handler handler) {

        //Parse body
        JSONObject obj = new JSONObject();
        // userComment is taken from comment.getId(). For a comment built by fromTextToComment,
        // that is the signed-in user's numeric id. The body text passes through parseCommentBody
        // before it is added.
        try {
            obj.put("key", key);
            obj.put("userId", userId);
            obj.put("type", type);
            obj.put("userComment", comment.getId());
            obj.put("body", parseCommentBody(comment.getBody()));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Same address construction as addLike, with the "contentsSet_comments" key.
        String initAccessToken = AppHelpers.appendPath(mApp, "contentsSet_comments",
                new StringBuilder().append(getServerPath()));


        // The same Looper requirement as in addLike applies: the callback Handler binds to the
        // thread that calls postNewComment.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST", initAccessToken, obj, true, AppHelpers.getApiKey(),
                AppHelpers.getUserId(), userId, socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler() {

                    // Here success is a non-null reply that is none of 500, 503, 404, 401 or 405.
                    // A null obj, which addLike treats as success, sends nothing and clears
                    // nothing here.
                    @Override
                    public void handleMessage(Message message) {
                        super.handleMessage(message);
                        if (message.what == 0) {
                            // The reply object is kept so that, on success, it can be attached to
                            // the caller's message.
                            if (message.obj != null) {
                                String response = String.valueOf(message.obj);
                                if (response.equals(String.valueOf(500))) {
                                    // The same 500-to-2 mapping as in addLike, so callers can
                                    // share one error check across all four requests.
                                    handler.sendEmptyMessage(2);


                                } else if (response.equals(String.valueOf(503))) {
                                    // After 503, the 404, 401 and 405 replies fall through
                                    // silently: no message and no cache change.
                                    handler.sendEmptyMessage(503);
                                } else if (!(response.equals(String.valueOf(404))) //404
                                        && !(response.equals(String.valueOf(401))) //401
                                        && !(response.equals(String.valueOf(405)))) { //405
                                    //Invalidate cache --> if exitst
                                    handler.obtainMessage(0, message.obj).sendToTarget();
                                    //Invalidate all caches
                                    String[] urls = mApp.getReader().getArrayFromKey("addComment.toInvalidate");
                                    // The caller has already been queued what 0 with the raw reply
                                    // attached, so it can read the server's answer. Each URL from
                                    // "addComment.toInvalidate" is then cleared by the same branch
                                    // rules as in addLike.
                                    for (String url : urls) {
                                        String keyInvalidate;
                                        if (url.contains(EXPLORE)) {
                                            Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                            // Same page walk as in addLike: it stops at the first
                                            // absent page below 100.
                                            for (int i = 1; i < 100; i++) {
                                                keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                                if (cache.get(keyInvalidate) != null) {
                                                    VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } else if (url.contains(ROUTES_LIST)) {
                                            // Again only the current month's list key is cleared.
                                            int currentMonth = DateHelper.currentMonthAsInt();
                                            int currentYear = DateHelper.currentYear();
                                            String firstDate = String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear));
                                            keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + firstDate;
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                        } else if (url.contains(BIKE_DETAILS)) {
                                            // Lookup argument 3, as in addLike's bike branch, so
                                            // both operations clear the same key for the same
                                            // stored pair.
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(3);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else if (url.contains(ACHIEVEMENTS_DETAILS)) {
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(1);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else if (url.contains(ROUTES_DETAILS)) {
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(2);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else {
                                            // Default keys here end in the userId argument, while
                                            // the explore and route-list keys use the signed-in
                                            // user's id.
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            keyInvalidate = keyBuilder.append(userId).toString();
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /***
     * This web service will delete the Comment specified in the request.
     * @param userId: Id of the user owner of this comment
     * @param type: The type of content
     *@param key: Id of content which has been commented
     * @param other: Not used
     * @param userComment: The comment to delete
     * @param creationDate Creation date of the comment
     * @param handler That will be executed when this request returns.
     */
    public void removeComment(final String userId, String type, final String key, String other, String userComment,
                              String creationDate, final Handler handler) {
        //Parse body
        JSONObject obj = new JSONObject();
        // The body adds creationDate next to userComment. All values are sent exactly as given,
        // with no formatting here.
        try {
            obj.put("key", key);
            obj.put("userId", userId);
            obj.put("userComment", userComment);
            obj.put("type", type);
            obj.put("creationDate", creationDate);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The address comes from the "contentsRemove_comments" key, and the request goes out as
        // DELETE with a JSON body.
        String initAccessToken = AppHelpers.appendPath(mApp,
                "contentsRemove_comments", new StringBuilder().
                        append(getServerPath()));


        // The callback Handler again binds to the calling thread's Looper, so removeComment needs
        // a Looper thread too.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "DELETE", initAccessToken, obj, true, AppHelpers.getApiKey(),
                AppHelpers.getUserId(), userId, socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        super.handleMessage(message);
                        if (message.what == 0) {
                            // Both branches of this null check can clear caches: a non-null reply
                            // that is not an error code, and a null reply. They differ in what the
                            // caller gets (the reply object, or an empty what 0) and in how the
                            // default key is built.
                            if (message.obj != null) {
                                String response = String.valueOf(message.obj);
                                // 500 maps to what 2 and clears no cache, the same as in the other
                                // requests.
                                if (response.equals(String.valueOf(500))) {
                                    handler.sendEmptyMessage(2);


                                } else if (response.equals(String.valueOf(503))) {
                                    handler.sendEmptyMessage(503);
                                } else if (!(response.equals(String.valueOf(404))) //404
                                        && !(response.equals(String.valueOf(401))) //401
                                        && !(response.equals(String.valueOf(405)))) { //405
                                    //Invalidate cache --> if exitst
                                    handler.obtainMessage(0, message.obj).sendToTarget();
                                    //Invalidate all caches
                                    String[] urls = mApp.getReader().getArrayFromKey("removeComment.toInvalidate");
                                    // Each URL in "removeComment.toInvalidate" is cleared by
                                    // addLike's rules. The default key in this path ends in the
                                    // userId argument.
                                    for (String url : urls) {
                                        String keyInvalidate;
                                        if (url.contains(EXPLORE)) {
                                            Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                            for (int i = 1; i < 100; i++) {
                                                keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                                if (cache.get(keyInvalidate) != null) {
                                                    VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } else if (url.contains(ROUTES_LIST)) {
                                            int currentMonth = DateHelper.currentMonthAsInt();
                                            int currentYear = DateHelper.currentYear();
                                            String firstDate = String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear));
                                            keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + firstDate;
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                        } else if (url.contains(BIKE_DETAILS)) {
                                            // Same lookup arguments as in the other requests: 3
                                            // for bike, 1 for achievements, 2 for route details.
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(3);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else if (url.contains(ACHIEVEMENTS_DETAILS)) {
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(1);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else if (url.contains(ROUTES_DETAILS)) {
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(2);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else {
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            keyInvalidate = keyBuilder.append(userId).toString();
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                        }
                                    }
                                }
                            } else {
                                // A null reply also counts as success here. The caller gets what 0
                                // with no object, and the same configured list is walked again.
                                handler.obtainMessage(0).sendToTarget();
                                //Invalidate all caches
                                String[] urls = mApp.getReader().getArrayFromKey("removeComment.toInvalidate");
                                // The branch order and the explore and route-list keys are the
                                // same as in the non-null path above.
                                for (String url : urls) {
                                    String keyInvalidate;
                                    if (url.contains(EXPLORE)) {
                                        Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                        for (int i = 1; i < 100; i++) {
                                            keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                            if (cache.get(keyInvalidate) != null) {
                                                VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                            } else {
                                                break;
                                            }
                                        }
                                    } else if (url.contains(ROUTES_LIST)) {
                                        int currentMonth = DateHelper.currentMonthAsInt();
                                        int currentYear = DateHelper.currentYear();
                                        String firstDate = String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear));
                                        keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + firstDate;
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                    } else if (url.contains(BIKE_DETAILS)) {
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(3);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else if (url.contains(ACHIEVEMENTS_DETAILS)) {
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(1);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else if (url.contains(ROUTES_DETAILS)) {
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(2);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else {
                                        // In this null-reply path the default key is built by
                                        // plain concatenation and uses the signed-in user's id,
                                        // not the userId argument. So when userId names another
                                        // user, this path and the non-null path clear different
                                        // keys.
                                        keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId();
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                    }
                                }
                            }
                        }
                    }
                });
    }


    /**
     * This web service will delete the like specified in the request.
     *
     * @param userId:     Id of the user owner id of this like
     * @param type:       The type of content
     * @param key:        Id of content which has been kiked
     * @param other:      Not used
     * @param userLike:   The like to delete
     * @param handler     That will be executed when this request returns.
     */
    public void removeLike(final String userId, String type, final String key, String other, String userLike, final Handler handler) {

        //Parse body
        JSONObject obj = new JSONObject();
        // Same body as addLike's, minus nothing and plus nothing: key, userId, userLike and type,
        // with failures recorded and the request still sent.
        try {
            obj.put("key", key);
            obj.put("userId", userId);
            obj.put("userLike", userLike);
            obj.put("type", type);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The address comes from the "contentsRemove_likes" key and is sent as DELETE, mirroring
        // removeComment.
        String initAccessToken = AppHelpers.appendPath(mApp, "contentsRemove_likes",
                new StringBuilder().append(getServerPath()));


        // Needs a Looper on the calling thread for the same reason as the other three requests.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "DELETE", initAccessToken, obj, true, AppHelpers.getApiKey(),
                AppHelpers.getUserId(), userId, socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler() {

                    @Override
                    public void handleMessage(Message message) {
                        super.handleMessage(message);
                        if (message.what == 0) {
                            // Reply handling matches removeComment: non-error codes and a null
                            // reply both count as success, while 404, 401 and 405 produce nothing.
                            if (message.obj != null) {
                                String response = String.valueOf(message.obj);
                                if (response.equals(String.valueOf(500))) {
                                    // A server error reaches the caller as what 2, the same code
                                    // the other requests use.
                                    handler.sendEmptyMessage(2);

                                } else if (response.equals(String.valueOf(503))) {
                                    handler.sendEmptyMessage(503);

                                } else if (!(response.equals(String.valueOf(404))) //404
                                        && !(response.equals(String.valueOf(401))) //401
                                        && !(response.equals(String.valueOf(405)))) { //405
                                    //Invalidate cache --> if exitst
                                    handler.obtainMessage(0, message.obj).sendToTarget();

                                    //Invalidate all caches
                                    String[] urls = mApp.getReader().getArrayFromKey("removeLike.toInvalidate");
                                    // URLs come from "removeLike.toInvalidate" and are cleared
                                    // with the same branch order, page walk and month key as in
                                    // addLike.
                                    for (String url : urls) {
                                        String keyInvalidate;
                                        if (url.contains(EXPLORE)) {
                                            Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                            for (int i = 1; i < 100; i++) {
                                                keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                                if (cache.get(keyInvalidate) != null) {
                                                    VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } else if (url.contains(ROUTES_LIST)) {
                                            int currentMonth = DateHelper.currentMonthAsInt();
                                            int currentYear = DateHelper.currentYear();
                                            String firstDate = String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear));
                                            keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + firstDate;
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                        } else if (url.contains(BIKE_DETAILS)) {
                                            // Lookup argument 3 again, so removing a like clears
                                            // the same bike key that adding one cleared.
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(3);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else if (url.contains(ACHIEVEMENTS_DETAILS)) {
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(1);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else if (url.contains(ROUTES_DETAILS)) {
                                            int[] idContentAndUserId = cacheDao.getContentIdAndUserId(2);
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                    VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else {
                                            // The default key ends in the userId argument in this
                                            // non-null path.
                                            StringBuilder keyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                            keyInvalidate = keyBuilder.append(userId).toString();
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                        }
                                    }
                                }
                            } else {
                                // On a null reply the caller gets an empty what 0 and the list is
                                // walked a second way, below.
                                handler.obtainMessage(0).sendToTarget();
                                //Invalidate all caches
                                String[] urls = mApp.getReader().getArrayFromKey("removeLike.toInvalidate");
                                // This walk repeats the one above except for the default branch at
                                // the end.
                                for (String url : urls) {
                                    String keyInvalidate;
                                    if (url.contains(EXPLORE)) {
                                        Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                        for (int i = 1; i < 100; i++) {
                                            keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                            if (cache.get(keyInvalidate) != null) {
                                                VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                            } else {
                                                break;
                                            }
                                        }
                                    } else if (url.contains(ROUTES_LIST)) {
                                        int currentMonth = DateHelper.currentMonthAsInt();
                                        int currentYear = DateHelper.currentYear();
                                        String firstDate = String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear));
                                        keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId() + "_" + firstDate;
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                    } else if (url.contains(BIKE_DETAILS)) {
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(3);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else if (url.contains(ACHIEVEMENTS_DETAILS)) {
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(1);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else if (url.contains(ROUTES_DETAILS)) {
                                        int[] idContentAndUserId = cacheDao.getContentIdAndUserId(2);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, url, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(idContentAndUserId[1]).append("_"), idContentAndUserId[0],
                                                VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else {
                                        // The default key again uses the signed-in user's id and
                                        // plain concatenation, so it can differ from the key built
                                        // in the non-null path for the same URL.
                                        keyInvalidate = getServerPath() + url + "_" + UserSingleton.get().getUser().getUserId();
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), keyInvalidate);
                                    }
                                }
                            }
                        }
                    }
                });


    }

    /**
     * Builds an unsent CommentEntity for the signed-in user from plain text. It reads
     * UserSingleton five times, so a user must be loaded before the call.
     */
    public static CommentEntity fromTextToComment(String postComment) {
        CommentEntity comment = new CommentEntity();
        comment.setBody(postComment);
        // The timestamp is stored in whole seconds as a string: 12345678 ms becomes "12345".
        comment.setData(String.valueOf(System.currentTimeMillis() / 1000L));
        // Integer.parseInt throws NumberFormatException when the user id is not a decimal int, for
        // example when it is empty or above 2147483647. postNewComment later sends this id as
        // userComment.
        comment.setId(Integer.parseInt(UserSingleton.get().getUser().getUserId()));
        // The display name comes from UserLogic.usernameToShow, given the name, surname, stored
        // display name and email in that order.
        comment.setUsername(new UserLogic().usernameToShow(UserSingleton.get().getUser().getName(), UserSingleton.get().getUser().getSurname(),
                UserSingleton.get().getUser().getUsernameToShow(), UserSingleton.get().getUser().getEmail()));
        // The url is the user id followed by ".jpg", so user 42 gets "42.jpg".
        comment.setUrl(UserSingleton.get().getUser().getUserId() + ".jpg");
        return comment;
    }
}
