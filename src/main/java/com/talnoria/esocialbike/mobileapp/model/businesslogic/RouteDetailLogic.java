/*
 * Client-side calls for route data: lists, details, pictures, stats, upload tokens, edits, map
 * images and deletion. Each method builds a JSON parameter object from its arguments and the
 * logged-in user in UserSingleton, then sends it through VolleyRestHelper.sendVolleyRequest. The
 * reply arrives in an anonymous Handler, where what is 0 for a delivered reply and obj holds the
 * body or a status code as text. The handler turns this into a VolleyResponseListener callback or,
 * in the instance methods, an empty message on the caller's Handler. Route-detail requests record
 * the route in cacheDao under type 2, and the deletion paths read cacheDao and a configured key
 * list to invalidate cached replies. Each Handler is built with no Looper argument, so callers
 * must be on a thread that has a Looper, such as the main thread.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Cache;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.RoutePicsGetResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.routes.RoutesStatsResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods are static and use only the application and user singletons plus cacheDao and
 * getServerPath from BaseLogic, which must therefore be static. The three instance methods also
 * read mApp.
 */
public class RouteDetailLogic extends BaseLogic {

    /**
     * Shared by getRouteDetails and getRouteV2Details, and each overwrites it before sending.
     * Each handler copies the field when its request is sent, so a reply reports the endpoint it
     * was sent to.
     */
    private static String routeDetailEndpoint;

    /**
     * Turns a JSON array reply into RouteEntity objects through JSONDeserializer and reports them
     * under the resolved routesList path. If the text is not a JSON array, or JSONDeserializer
     * throws JSONException, the exception goes to Crashlytics and the listener gets error 505
     * under the same path. It is package-private, and getRouteList calls it only after ruling out
     * error codes, an empty body and "[]".
     */
    static void parseRoutesList(String response, final VolleyResponseListener listener) {
        try{
            JSONArray jsonArray = new JSONArray(response);
            List<RouteEntity> routes = JSONDeserializer.getRoutesList(jsonArray);

            listener.onResponseParsed(ApplicationSingleton.getApplication().getPath("routesList"), routes);

        } catch (JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResponseError(ApplicationSingleton.getApplication().getPath("routesList"),505);
        }
    }

    /**
     * Sends an authenticated DELETE carrying routeId, with the user id alone as the cache tag.
     * With what 0, an obj of "500" or "503" becomes onResponseError with that code, and a null obj
     * is the success case. Any other non-null obj, or a nonzero what, calls no listener method. On
     * success the configured keys are invalidated before onResponseSuccess, so a listener that
     * reloads runs only after those entries are gone.
     */
    public static void deleteRoute(Integer id, VolleyResponseListener listener) {

        final String endpoint = ApplicationSingleton.getApplication().getPath("routesRemove");
        // AppHelpers.appendServerPath builds this URL from the resolved routesRemove path. The
        // instance deleteRoute gets its URL from AppHelpers.appendPath instead.
        final String deleteRouteURL = AppHelpers.appendServerPath(new StringBuilder(), endpoint);
        final JSONObject parameters = new JSONObject();
        User user = UserSingleton.get().getUser();

        try {
            parameters.put("routeId", id);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "DELETE", deleteRouteURL, parameters, true, user.getApiKey(), user.getUserId()
                    , user.getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(msg.what == 0){
                                if(msg.obj != null){
                                    String response = String.valueOf(msg.obj);
                                    // Status codes reach this handler as text in obj, so they are
                                    // matched as strings, not numbers.
                                    if (response.equals(String.valueOf(500))) {
                                        listener.onResponseError(endpoint, 500);
                                    } else if (response.equals(String.valueOf(503))) {
                                        listener.onResponseError(endpoint, 503);
                                    }
                                } else {

                                    // Each key from the removeRoute.toInvalidate array is matched
                                    // by substring, in the order of the branches below. A key that
                                    // contains more than one tested fragment takes only the first
                                    // branch it matches; for example, a key with both "explore"
                                    // and "routes/list" is handled as explore.
                                    for (String key : ApplicationSingleton.getApplication().getReader().getArrayFromKey("removeRoute.toInvalidate")) {
                                        if (key.contains("explore")) { // if saved in new explore cache we must delete all cache
                                            Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                            // Paged entries are keyed server path + key + "_" +
                                            // userId + "_" + page, starting at page 1. The loop
                                            // invalidates pages until the first page with no cache
                                            // entry and never goes past page 99. Example: with
                                            // pages 1, 2 and 3 cached, those three are invalidated
                                            // and the lookup of page 4 ends the loop. If page 1 is
                                            // missing, nothing is invalidated even when page 2
                                            // exists.
                                            for (int i = 1; i < 100; i++) {
                                                String urlKey = getServerPath() + key + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                                Cache.Entry entry = cache.get(urlKey);
                                                if (entry != null) {
                                                    VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), urlKey);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } else if (key.contains("routes/list")) { // if was saved in routes/list we must delete all route list cache
                                            // The key has the shape server path + key + "_" +
                                            // userId + "_routes", the same shape getRouteList
                                            // clears on refresh, here filled with the logged-in
                                            // user's id.
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + key + "_" + UserSingleton.get().getUser().getUserId() + "_" + "routes");
                                        } else if (key.contains("bike/details")) {

                                            // cacheDao returns an int pair for content type 3.
                                            // info[1] is appended to the key after the key's "_",
                                            // followed by another "_". info[0] is passed to
                                            // appendAndInvalidateCache together with the key built
                                            // so far.
                                            int info[] = cacheDao.getContentIdAndUserId(3);
                                            // if was saved in bike/details we must delete all cache asociated with id
                                            StringBuilder builder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(builder, key, "_");
                                            AppHelpers.appendAndInvalidateCache(builder.append(info[1]).append("_"), info[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                        } else if (key.contains("achievements/details")) {

                                            // This uses the same key shape as the bike/details
                                            // branch, with the pair read for content type 1.
                                            int info[] = cacheDao.getContentIdAndUserId(1);
                                            StringBuilder builder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(builder, key, "_");
                                            AppHelpers.appendAndInvalidateCache(builder.append(info[1]).append("_"), info[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());

                                        } else if (key.contains("routes/details")) {
                                            // Type 2 is the type that getRouteDetails and
                                            // getRouteV2Details pass to cacheDao.addContent. The
                                            // key is built as in the bike/details branch.
                                            int info[] = cacheDao.getContentIdAndUserId(2);
                                            StringBuilder builder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(builder, key, "_");
                                            AppHelpers.appendAndInvalidateCache(builder.append(info[1]).append("_"), info[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());

                                        } else {
                                            // Any other key is invalidated under server path + key
                                            // + "_" + userId, with no page or suffix.
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + key + "_" + UserSingleton.get().getUser().getUserId());
                                        }
                                    }
                                    // The success callback always carries an empty string as its
                                    // value.
                                    listener.onResponseSuccess(endpoint, "");

                                }
                            }
                        }
                    });

        } catch (JSONException e) {
            // Only the parameter put can throw here. If it does, no request is sent and the
            // listener gets no callback.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * POSTs the image ids as a JSON array, with the user id and route id both sent as strings. The
     * cache tag is userId_routesPic, the same tag that getRoutePics and routePics use. Callbacks
     * carry the literal tag "deleteRoutePics", not the resolved path, and are skipped when
     * listener is null. With what 0, a reply that isErrorResponse matches becomes 503 and anything
     * else counts as success. A nonzero what or a failed parameter put also gives 503.
     */
    public static void deleteRouteImages(int id, List<String> imagesIds, VolleyResponseListener listener) {

        final String endpoint = ApplicationSingleton.getApplication().getPath("deleteRoutePics");
        final String deleteImages = getServerPath() + endpoint;
        final JSONObject parameters = new JSONObject();
        User user = UserSingleton.get().getUser();

        try {
            JSONArray ids = new JSONArray();
            // The ids keep the list's order, and an empty list sends an empty array.
            for (int i = 0; i < imagesIds.size(); i++) {
                ids.put(imagesIds.get(i));
            }
            parameters.put("ids", ids);
            parameters.put("requestUserId", String.valueOf(user.getUserId()));
            parameters.put("routeId", String.valueOf(id));

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST", deleteImages, parameters, true, user.getApiKey(), user.getUserId()
                    , user.getUserId()+"_"+"routesPic", socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if(msg.what == 0){
                                // String.valueOf turns a null obj into the text "null", which
                                // isErrorResponse does not match, so a null body takes the success
                                // branch.
                                String response = String.valueOf(msg.obj);
                                if(listener != null){
                                    if(!isErrorResponse(response)){
                                        listener.onResponseSuccess("deleteRoutePics", "");
                                    } else {
                                        listener.onResponseError("deleteRoutePics",503);
                                    }
                                }
                            } else {
                                if(listener != null){
                                    listener.onResponseError("deleteRoutePics",503);
                                }
                            }
                        }
                    });

        } catch (JSONException e){

            if(listener != null){
                listener.onResponseError("deleteRoutePics",503);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns whatever getRouteDetails or getRouteV2Details stored last, which may belong to a
     * later call than the reply being handled. It is null until one of them has run.
     */
    public static String getRouteDetailEndpoint() {
        return routeDetailEndpoint;
    }

    /**
     * Fetches one route's details with a GET. The body carries mainUser and userId (both
     * requestUserId), key (the route id) and type 2. The cache tag is requestUserId_id; for
     * example, user "7" and route 42 give "7_42". A parsed reply reaches onResponseParsed as the
     * object JSONDeserializer.getRouteDetails builds. The endpoint reported in every callback is
     * the one copied into the handler when it is created.
     */
    public static void getRouteDetails(String requestUserId, final int id, final VolleyResponseListener listener){
        routeDetailEndpoint = ApplicationSingleton.getApplication().getPath("routesDetails");
        final String routesDetailURL = getServerPath() + routeDetailEndpoint;
        JSONObject parameters = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            parameters.put("mainUser", requestUserId);
            parameters.put("key", id);
            parameters.put("userId", requestUserId);
            parameters.put("type", 2);
            // The route is recorded in cacheDao as type 2 before the request is sent, whether or
            // not the request later succeeds. The routes/details branch of deleteRoute reads type
            // 2 back.
            cacheDao.addContent(requestUserId, String.valueOf(id), 2);
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET", routesDetailURL, parameters, true, user.getApiKey(), user.getUserId()
                    , requestUserId+"_"+String.valueOf(id), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        private final String routeDetailEndpoint = RouteDetailLogic.routeDetailEndpoint;

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Reply mapping: a nonzero what, a null obj, or 404, 401 or 405 all
                            // become 503. 500 and 503 pass through unchanged. Any other text is
                            // parsed as a JSON object.
                            if(msg.what != 0){
                                listener.onResponseError(routeDetailEndpoint, 503);
                            } else {
                                if(msg.obj != null){
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500)) || response.equals(String.valueOf(503))) {
                                        // parseInt only ever sees "500" or "503" here, so it
                                        // cannot throw.
                                        listener.onResponseError(routeDetailEndpoint, Integer.parseInt(response));
                                    } else if(response.equals(String.valueOf(404)) || response.equals(String.valueOf(401)) || response.equals(String.valueOf(405))){
                                        listener.onResponseError(routeDetailEndpoint,503);
                                    } else{
                                        String response2 = String.valueOf(msg.obj);
                                        try {
                                            // A body that is not a JSON object, or that
                                            // JSONDeserializer rejects, goes to
                                            // AppHelpers.reportJsonError with code 503.
                                            listener.onResponseParsed(routeDetailEndpoint, JSONDeserializer.getRouteDetails(new JSONObject(response2)));
                                        } catch (JSONException e){
                                            AppHelpers.reportJsonError(e, listener, routeDetailEndpoint, 503);
                                        }
                                    }
                                } else {
                                    listener.onResponseError(routeDetailEndpoint, 503);
                                }
                            }
                        }
                    });

        } catch (JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Works like getRouteDetails, with three differences. The route id goes into the URL path
     * instead of the body, the body sends only requestUserId and type 2, and the reply is parsed
     * by RouteEntityV2.fromJson. It also records the route in cacheDao as type 2 and uses the same
     * requestUserId_id cache tag. The error mapping matches getRouteDetails: 500 and 503 pass
     * through, and everything else that fails becomes 503.
     */
    public static void getRouteV2Details(String requestUserId, final int id, final VolleyResponseListener listener){
        routeDetailEndpoint = ApplicationSingleton.getApplication().getPath("routesDetailsV2");
        // For route 42 the URL is server path + resolved routesDetailsV2 path + "/42".
        final String routesDetailURL = getServerPath() + routeDetailEndpoint + "/" + String.valueOf(id);
        JSONObject parameters = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            parameters.put("requestUserId", requestUserId);
            parameters.put("type", 2);
            cacheDao.addContent(requestUserId, String.valueOf(id), 2);
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET", routesDetailURL, parameters, true, user.getApiKey(), user.getUserId()
                    , requestUserId+"_"+String.valueOf(id), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        private final String routeDetailEndpoint = RouteDetailLogic.routeDetailEndpoint;

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if(msg.what != 0){
                                listener.onResponseError(routeDetailEndpoint, 503);
                            } else {
                                if(msg.obj != null){
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500)) || response.equals(String.valueOf(503))) {
                                        listener.onResponseError(routeDetailEndpoint, Integer.parseInt(response));
                                    } else if(response.equals(String.valueOf(404)) || response.equals(String.valueOf(401)) || response.equals(String.valueOf(405))){
                                        listener.onResponseError(routeDetailEndpoint,503);
                                    } else{
                                        String response2 = String.valueOf(msg.obj);
                                        // This runs when the reply arrives, after the surrounding
                                        // try has finished, so an exception thrown by fromJson
                                        // is caught here and not by the catch below.
                                        try {
                                            listener.onResponseParsed(routeDetailEndpoint, RouteEntityV2.fromJson(response2));
                                        } catch (JsonSyntaxException e){
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            listener.onResponseError(routeDetailEndpoint, 503);
                                        }
                                    }
                                } else {
                                    listener.onResponseError(routeDetailEndpoint, 503);
                                }
                            }
                        }
                    });

        } catch (JSONException | JsonSyntaxException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches the routes of the given user. In the body, id is that user and requestUserId is
     * always the logged-in user. The cache tag is user_routes. When refresh is true, the stored
     * entry under the list URL + "_" + user + "_routes" is removed before the request is sent.
     */
    public static void getRouteList(String user, final VolleyResponseListener listener, boolean refresh){
        String routesListURL = getServerPath() + ApplicationSingleton.getApplication().getPath("routesList");
        if(refresh){
            VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(), routesListURL+"_"+user+"_"+"routes");
        }

        JSONObject parameters = new JSONObject();

        try {
            parameters.put("id", user);
            parameters.put("requestUserId", UserSingleton.get().getUser().getUserId());

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET", routesListURL, parameters, true, UserSingleton.get().getUser().getApiKey(), UserSingleton.get().getUser().getUserId()
                    , user+"_"+"routes", socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // A nonzero what gives 503, and 500 and 503 pass through. 404, 401 and
                            // 405 produce no callback at all, so a caller waiting on this listener
                            // hears nothing in those cases.
                            if(msg.what != 0){
                                listener.onResponseError(ApplicationSingleton.getApplication().getPath("routesList"), 503);
                            } else {
                                if(msg.obj != null){
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500)) || response.equals(String.valueOf(503))) {
                                        // Integer.valueOf is unboxed to the int code; it only ever
                                        // parses "500" or "503".
                                        listener.onResponseError(ApplicationSingleton.getApplication().getPath("routesList"), Integer.valueOf(response));
                                    } else if(response.equals(String.valueOf(404)) || response.equals(String.valueOf(401)) || response.equals(String.valueOf(405))){
                                        // these responses are ignored
                                    } else{
                                        // An empty body and "[]" both give an empty list without
                                        // parsing. Every other body goes through parseRoutesList,
                                        // which reports 505 if the text is not a JSON array.
                                        if(response.equalsIgnoreCase("") || response.equalsIgnoreCase("[]")){ //No routes
                                            listener.onResponseParsed(ApplicationSingleton.getApplication().getPath("routesList"), new ArrayList<RouteEntity>());
                                        } else {
                                            parseRoutesList(String.valueOf(msg.obj), listener);
                                        }
                                    }
                                } else {
                                    listener.onResponseParsed(ApplicationSingleton.getApplication().getPath("routesList"), new ArrayList<RouteEntity>()); //Error no response
                                }
                            }
                        }
                    });

        } catch (JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * GETs the pictures of a route, sending the logged-in user id and route id as strings with
     * cache tag userId_routesPic. Callbacks use the literal tag "getRoutePics" and are skipped for
     * a null listener. A reply that isErrorResponse matches, a nonzero what, a Gson syntax error
     * or a failed parameter put each become 503. Any other reply is parsed into
     * RoutePicsGetResponse.
     */
    public static void getRoutePics (int id, VolleyResponseListener listener) {

        final String routesImagesURL = getServerPath() + ApplicationSingleton.getApplication().getPath("routePics");
        JSONObject parameters = new JSONObject();
        User user = UserSingleton.get().getUser();
        // One Gson instance is created per call and captured by the handler for use when the reply
        // arrives.
        Gson gson = new GsonBuilder().create();
        try {
            parameters.put("userId", String.valueOf(user.getUserId()));
            parameters.put("routeId", String.valueOf(id));

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET", routesImagesURL, parameters, true, user.getApiKey(), user.getUserId()
                    , user.getUserId()+"_"+"routesPic", socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if(msg.what == 0){
                                String response = String.valueOf(msg.obj);
                                if(listener != null){
                                    if(!isErrorResponse(response)){
                                        try {
                                            listener.onResponseParsed("getRoutePics", gson.fromJson(response, RoutePicsGetResponse.class));
                                        } catch (JsonSyntaxException e){
                                            listener.onResponseError("getRoutePics",503);
                                        }
                                    } else {
                                        listener.onResponseError("getRoutePics",503);
                                    }
                                }
                            } else {
                                if(listener != null){
                                    listener.onResponseError("getRoutePics",503);
                                }
                            }
                        }
                    });

        } catch (JSONException e){
            if(listener != null){
                listener.onResponseError("getRoutePics",503);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * GETs stats for route id at server path + "route/" + id; for example, id 42 gives "route/42".
     * mainUser and userId are both the logged-in user, and the cache tag is userId_routestats. A
     * reply that isErrorResponse does not match is parsed into RoutesStatsResponse. Error and
     * success callbacks carry the literal tag "getRoutePics".
     */
    public static void getRouteStats (int id, int type, VolleyResponseListener listener) {

        final String routesStatsUrl = getServerPath() + "route/" + id;
        JSONObject parameters = new JSONObject();
        User user = UserSingleton.get().getUser();
        Gson gson = new GsonBuilder().create();
        try {
            parameters.put("mainUser", user.getUserId());
            parameters.put("userId", user.getUserId());
            // A type of -1 leaves out the detail parameter, while any other value, including 0, is
            // sent as detail.
            if(type != -1) {
                parameters.put("detail", type);
            }

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET",
                    routesStatsUrl, parameters, true, user.getApiKey(), user.getUserId(), user.getUserId()+"_"+"routestats", socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if(msg.what == 0){
                                String response = String.valueOf(msg.obj);
                                if(listener != null){
                                    if(!isErrorResponse(response)){
                                        listener.onResponseParsed("getRoutePics", gson.fromJson(response, RoutesStatsResponse.class));
                                    } else {
                                        listener.onResponseError("getRoutePics",503);
                                    }
                                }
                            } else {
                                if(listener != null){
                                    listener.onResponseError("getRoutePics",503);
                                }
                            }
                        }
                    });

        } catch (JSONException e){
            if(listener != null){
                listener.onResponseError("getRoutePics",503);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Matches the reply text exactly against five status codes: 500, 503, 404, 401 and 405. "503"
     * is an error, while "400" or " 503" (with a space) are not. Callers pass the result of
     * String.valueOf, which is never null, so the equals calls cannot throw.
     */
    public static boolean isErrorResponse(String response) {
        return response.equals(String.valueOf(500)) ||
                response.equals(String.valueOf(503)) ||
                response.equals(String.valueOf(404)) ||
                response.equals(String.valueOf(401)) ||
                response.equals(String.valueOf(405));
    }

    /**
     * Requests upload tokens, sending the logged-in user id and num, with cache tag
     * userId_pics3token. The literal "picS3Token" serves both as the key for the path lookup and
     * as the tag in every callback. Reply mapping matches getRouteDetails: 500 and 503 pass
     * through, while 404, 401, 405, a null obj, a nonzero what or a Gson syntax error become 503.
     * A parsed reply is delivered as a PicS3TokenResponse.
     */
    public static void picS3Token(int num, VolleyResponseListener listener) {
        final String endpoint = "picS3Token";
        final String picS3Token = getServerPath() + ApplicationSingleton.getApplication().getPath(endpoint);
        User user = UserSingleton.get().getUser();
        JSONObject data = new JSONObject();
        try {
            data.put("requestUserId", user.getUserId());
            data.put("num", num);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "GET", picS3Token, data,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId()+"_"+"pics3token",
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(msg.what != 0){
                                listener.onResponseError(endpoint, 503);
                            } else {
                                if(msg.obj != null){
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500)) || response.equals(String.valueOf(503))) {
                                        listener.onResponseError(endpoint, Integer.parseInt(response));
                                    } else if(response.equals(String.valueOf(404))
                                            || response.equals(String.valueOf(401))
                                            || response.equals(String.valueOf(405))){
                                        listener.onResponseError(endpoint,503);
                                    } else{
                                        String response2 = String.valueOf(msg.obj);
                                        try {
                                            Gson gson = new GsonBuilder().create();
                                            PicS3TokenResponse objs3Result = gson.fromJson(response2, PicS3TokenResponse.class);
                                            listener.onResponseParsed(endpoint, objs3Result);
                                        } catch (JsonSyntaxException e){
                                            listener.onResponseError(endpoint, 503);
                                        }
                                    }
                                } else {
                                    listener.onResponseError(endpoint, 503);
                                }
                            }
                        }
                    });
        } catch (JSONException | JsonSyntaxException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * POSTs the given keys as an ids array, with requestUserId and routeId as strings, to the same
     * resolved routePics path that getRoutePics reads with GET. The cache tag userId_routesPic is
     * also shared with getRoutePics. Callbacks use the literal tag "routePics". Success is any
     * what-0 reply that isErrorResponse does not match, including a null obj, which String.valueOf
     * turns into "null".
     */
    public static void routePics(int id, String []keys, VolleyResponseListener listener) {

        final String routesImagesURL = getServerPath() + ApplicationSingleton.getApplication().getPath("routePics");
        JSONObject parameters = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {

            JSONArray ids = new JSONArray();
            // Keys are copied in array order, and an empty array sends an empty ids list.
            for (int i = 0; i < keys.length; i++) {
                ids.put(keys[i]);
            }
            parameters.put("ids", ids);
            parameters.put("requestUserId", String.valueOf(user.getUserId()));
            parameters.put("routeId", String.valueOf(id));

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST", routesImagesURL, parameters, true, user.getApiKey(), user.getUserId()
                    , user.getUserId()+"_"+"routesPic", socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if(msg.what == 0){
                                String response = String.valueOf(msg.obj);
                                if(listener != null){
                                    if(!isErrorResponse(response)){
                                        listener.onResponseSuccess("routePics", "");
                                    } else {
                                        listener.onResponseError("routePics",503);
                                    }
                                }
                            } else {
                                if(listener != null){
                                    listener.onResponseError("routePics",503);
                                }
                            }
                        }
                    });

        } catch (JSONException e){
            if(listener != null){
                listener.onResponseError("routePics",503);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * POSTs edits for the route to server path + "route/" + the route's id, with cache tag
     * id_routeId.
     */
    public static void update(RouteEntityV2 route, VolleyResponseListener listener){
        // "requestUserId" and the cache tag take this id from AppHelpers.getUserId, while
        // authentication uses user.getUserId().
        String id = AppHelpers.getUserId();
        User user = UserSingleton.get().getUser();
        String routesSaveURL = getServerPath() + "route/"+ route.getId();
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("requestUserId", id);
            // title and type are sent only when they are non-null and non-empty, while severity is
            // always sent.
            if (route.getTitle()!=null && !route.getTitle().isEmpty()) {
                parameters.put("title", route.getTitle());
            }
            if (route.getType()!=null && !route.getType().isEmpty()) {
                parameters.put("type", route.getType());
            }
            parameters.put("severity", route.getSeverity());
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST", routesSaveURL, parameters, true
                    , user.getApiKey(), user.getUserId()
                    , id+"_"+route.getId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Reply mapping: a nonzero what, or 400, 401, 404 or 405, gives 505;
                            // 500 and 503 pass through unchanged. Any other text, or a null obj,
                            // counts as success. For example, "400" reports error 505, while an
                            // empty body reports success.
                            if(msg.what != 0){
                                listener.onResponseError("routeUpdate", 505);
                            } else {
                                if(msg.obj != null) {
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500)) || response.equals(String.valueOf(503))) {
                                        listener.onResponseError("routeUpdate", Integer.parseInt(response));
                                    } else if (response.equals(String.valueOf(404)) || response.equals(String.valueOf(401)) || response.equals(String.valueOf(405))
                                            || response.equals(String.valueOf(400))) {
                                        listener.onResponseError("routeUpdate", 505);
                                    } else {
                                        listener.onResponseSuccess("routeUpdate", "");
                                    }
                                } else {
                                    listener.onResponseSuccess("routeUpdate", "");
                                }
                            }
                        }
                    });

        } catch (JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uploads a route map image given as base64 text, with the route key, user id and track flag,
     * and uses id as the cache tag. The parameters are built in their own try, so the request is
     * still sent if a put fails, carrying whatever was added before the failure.
     */
    public void saveRouteMapImage(String id, final int num, String base64Image, final Handler handler, boolean trackSavedList){
        StringBuilder builder = new StringBuilder().append(getServerPath());
        String routesSaveURL = AppHelpers.appendPath(mApp, "routesSaveImage", builder);
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("key", num);
            parameters.put("userId", id);
            parameters.put("image", base64Image);
            parameters.put("track", trackSavedList);
        } catch (JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The flag passed as true in the authenticated calls is false here, and the api key and
        // user id arguments are null.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST", routesSaveURL, parameters, false, null, null
                , id, socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        // Only a what of 0 is forwarded, as empty message 0; every other outcome
                        // sends the caller nothing.
                        if(msg.what == 0){
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Handler form of the static deleteRoute. It sends the same request and uses the same
     * invalidation rules, but reports through empty messages. A null obj gives 0, "500" gives 2
     * and "503" gives 503, while other replies and a nonzero what send nothing. The parameter put
     * has its own try, so the request is sent even if it fails.
     */
    public void deleteRoute(int id, final Handler handler) {

        StringBuilder builder = new StringBuilder().append(getServerPath());
        final String deleteRouteURL = AppHelpers.appendPath(mApp, "routesRemove", builder);
        JSONObject parameters = new JSONObject();
        User user = UserSingleton.get().getUser();

        try {
            parameters.put("routeId", id);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "DELETE", deleteRouteURL, parameters, true, user.getApiKey(), user.getUserId()
                , user.getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(msg.what == 0){
                            if(msg.obj != null){
                                String response = String.valueOf(msg.obj);
                                if (response.equals(String.valueOf(500))) {
                                    handler.sendEmptyMessage(2);
                                } else if (response.equals(String.valueOf(503))) {
                                    handler.sendEmptyMessage(503);
                                }
                            } else {
                                // This message goes out before the invalidation loop runs.
                                // sendEmptyMessage only queues it, so if the caller's handler
                                // shares this looper it runs after this method returns and the
                                // loop has finished.
                                handler.sendEmptyMessage(0);

                                // The branch order and key shapes match the static deleteRoute.
                                // Explore pages are invalidated from page 1 up to the first
                                // missing entry, at most through page 99.
                                for (String key : mApp.getReader().getArrayFromKey("removeRoute.toInvalidate")) {
                                    if (key.contains("explore")) { // if saved in new explore cache we must delete all cache
                                        Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                        for (int i = 1; i < 100; i++) {
                                            String urlKey = getServerPath() + key + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                            Cache.Entry entry = cache.get(urlKey);
                                            if (entry != null) {
                                                VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), urlKey);
                                            } else {
                                                break;
                                            }
                                        }
                                    } else if (key.contains("routes/list")) { // if was saved in routes/list we must delete all route list cache
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + key + "_" + UserSingleton.get().getUser().getUserId() + "_" + "routes");
                                    } else if (key.contains("bike/details")) {

                                        // The same int pair for content type 3 as in the static
                                        // form: info[1] goes into the key after "_", and info[0]
                                        // is passed to appendAndInvalidateCache.
                                        int info[] = cacheDao.getContentIdAndUserId(3);
                                        // if was saved in bike/details we must delete all cache asociated with id
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, key, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(info[1]).append("_"), info[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else if (key.contains("achievements/details")) {

                                        int info[] = cacheDao.getContentIdAndUserId(1);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, key, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(info[1]).append("_"), info[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());

                                    } else if (key.contains("routes/details")) {
                                        int info[] = cacheDao.getContentIdAndUserId(2);
                                        StringBuilder keyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(keyBuilder, key, "_");
                                        AppHelpers.appendAndInvalidateCache(keyBuilder.append(info[1]).append("_"), info[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                                    } else {
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + key + "_" + UserSingleton.get().getUser().getUserId());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Listener form of saveRouteMapImage, sending the same parameters and the same unauthenticated
     * request as the Handler form. Here a failed put skips the request entirely. On what 0 it
     * calls onResponseSuccess, tagged with the resolved routesSaveImage path. Other outcomes, and
     * a null listener, produce no callback.
     */
    public void saveRouteMapImage(String userId, final int num, String base64Image, boolean trackSavedList, VolleyResponseListener listener){
        StringBuilder builder = new StringBuilder().append(getServerPath());
        String routesSaveURL = AppHelpers.appendPath(mApp, "routesSaveImage", builder);
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("key", num);
            parameters.put("userId", userId);
            parameters.put("image", base64Image);
            parameters.put("track", trackSavedList);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST", routesSaveURL, parameters, false, null, null
                    , userId, socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if(msg.what == 0){
                                if(listener != null){
                                    listener.onResponseSuccess(mApp.getPath("routesSaveImage"), "");
                                }
                            }
                        }
                    });
        } catch (JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
