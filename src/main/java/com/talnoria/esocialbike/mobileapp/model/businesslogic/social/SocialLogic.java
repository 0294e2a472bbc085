/*
 * Wraps the app's social REST calls as asynchronous requests that report back through a
 * VolleyResponseListener. The calls cover content lists and detail, sharing, likes, comments,
 * follows, user search and a video channel list. Each public method looks up a path string by key
 * from mApp, builds a JSONObject of parameters, takes the API key and user id from the user held
 * in UserSingleton, and hands everything to VolleyRestHelper together with an Android Handler.
 * Each Handler is built with the no-argument constructor, so it binds to the calling thread's
 * Looper: callers must be on a Looper thread, and results arrive back on that thread. In every
 * handler, msg.what 0 means the request went through, and msg.obj is then matched as text against
 * HTTP status codes before anything is treated as a response body; msg.what of any other value is
 * reported as 503.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

import app.util.AppHelpers;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialCommentListResponse;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentDetailResponse;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentListResponse;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialLikeListResponse;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.YoutubeVideoByChannelResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; mApp and socialRequestPriorityHigh are inherited, and every
 * method passes the same priority. Most handlers map the response the same way: 500 and 503 are
 * passed on unchanged, 400, 401, 404 and 405 all become 505, and any other non-null value is the
 * response. getFollow also folds 502 into 505, and searchUser folds both 502 and 412 into it.
 * setFollow maps everything but 500 and 503 to 505. Because a connection failure also yields 503,
 * a listener cannot tell it apart from a server 503.
 */
public class SocialLogic extends BaseLogic{
    /**
     * Requests a window of content items for authorId, bounded by beginIndex and endIndex, on
     * behalf of the stored user. It is the only method here that checks for a missing user and
     * catches every Exception rather than just JSONException. It parses with Gson directly, so a
     * malformed body becomes a 505 instead of propagating.
     */
    public void getContentList(String authorId, int beginIndex, int endIndex, VolleyResponseListener listener){
        // The key is resolved once and captured as final, so the same path string is used to build
        // the URL and to tag each listener callback, letting a shared listener tell which request
        // answered.
        final String path = mApp.getPath("socialContentList");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        // With no stored user, the method returns before any request is built, and the listener is
        // never called. Callers waiting on a callback get nothing in this case.
        if(user == null) return;
        try {
            // requestUserId comes from the stored user here, while setLike, getLikeList,
            // getCommentList and getFollow take it from the caller.
            params.put("requestUserId", user.getUserId());
            params.put("authorId", authorId);
            params.put("beginIndex", beginIndex);
            params.put("endIndex", endIndex);

            // The third-to-last-but-two arguments pass the stored user's API key and user id
            // twice. ConnectionHelper.isConnected is evaluated once, now, so the connectivity flag
            // reflects the moment of the call, not the moment the request is sent.
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Runs on the Looper thread that created the Handler. Each message
                            // produces at most one listener call in the branches below.
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                // When the request succeeded but msg.obj is null, no branch runs,
                                // so the listener gets no callback at all for this read request.
                                if (msg.obj != null) {

                                    // msg.obj carries either a status code or the body, and the
                                    // two are told apart only by comparing its text form. For
                                    // example, an Integer 404 becomes "404" and is reported as
                                    // 505, while a JSON object string matches none of the codes
                                    // and falls through to parsing.
                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else {
                                        String obj = String.valueOf(msg.obj);
                                        Gson gson = new Gson();
                                        SocialContentListResponse objResponse;
                                        try {
                                            // Gson maps the body onto SocialContentListResponse by
                                            // field name. A body that is valid JSON but has other
                                            // fields still parses, leaving the unmatched fields at
                                            // their defaults.
                                            objResponse = gson.fromJson(obj, SocialContentListResponse.class);
                                            listener.onResponseParsed(path, objResponse);
                                        } catch (JsonSyntaxException ex) {
                                            // Only a JsonSyntaxException from Gson is turned into
                                            // 505 here. The listener is called exactly once,
                                            // either parsed or with an error.
                                            listener.onResponseError(path, 505);
                                        }
                                    }

                                }
                            }
                            //connection ERROR
                            else {
                                // msg.what other than 0 marks a transport-level failure, reported
                                // with the same 503 as a server 503.
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (Exception e) {
            // The broad catch covers JSONException from params.put as well as any runtime
            // exception thrown while starting the request. Each is logged to Crashlytics and then
            // reported to the listener as 505.
            FirebaseCrashlytics.getInstance().recordException(e);

            listener.onResponseError(path, 505);
        }
    }

    /**
     * Fetches one content item by id. No user null-check is made: a null user makes
     * user.getUserId() throw NullPointerException, which escapes because only JSONException is
     * caught.
     */
    public void getContentDetail(String contentId, VolleyResponseListener listener){
        final String path = mApp.getPath("socialContent");
        String baseURL = Uri.parse(BaseLogic.getServerPath() + path).buildUpon().appendPath(contentId).build().toString();

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            // requestUserId is still sent as a parameter even though the id is already in the URL.
            params.put("requestUserId", user.getUserId());

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else {
                                        String obj = String.valueOf(msg.obj);
                                        // The object returned by AppHelpers.parseJson is cast to
                                        // the requested class and passed straight to
                                        // onResponseParsed.
                                        SocialContentDetailResponse objResponse = (SocialContentDetailResponse) AppHelpers.parseJson(
                                                obj,
                                                SocialContentDetailResponse.class);
                                        listener.onResponseParsed(path, objResponse);
                                    }

                                }
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            // JSONException can only come from params.put here; it is handed to
            // AppHelpers.reportJsonError with 505 so the listener still hears back.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }

    }

    /**
     * Shares a resource as new content with the given type and text, sent with PUT. Only success
     * or failure matters: the listener never receives a parsed body.
     */
    public void shareContent(String resourceId, SocialContentBean.ContentType type, String contentText, VolleyResponseListener listener){
        final String path = mApp.getPath("socialContent");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            params.put("requestUserId", user.getUserId());
            params.put("resourceId", resourceId);
            // The enum constant itself is stored in the JSONObject, so what reaches the server is
            // its string form at serialization time.
            params.put("contentType", type);
            params.put("contentText", contentText);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "PUT",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                // For this write call, a null msg.obj counts as success, and so
                                // does any body that is not one of the error codes. In both cases
                                // onResponseSuccess gets an empty string, not the body.
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else
                                        listener.onResponseSuccess(path, "");
                                } else listener.onResponseSuccess(path,"");
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Sets or clears a like on contentId through POST. The like flag is sent as a JSON boolean.
     * Success is reported with an empty string, as in shareContent.
     */
    public void setLike(String requestUserId, String contentId, boolean like, VolleyResponseListener listener){
        final String path = mApp.getPath("socialLike");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            // The caller's requestUserId is sent instead of the stored user's id, and it also
            // fills the last identity argument below. Only the API key and the first user id come
            // from UserSingleton.
            params.put("requestUserId", requestUserId);
            params.put("contentId", contentId);
            params.put("like", like);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    requestUserId,
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                // A null msg.obj or any non-error value is success; the body is
                                // dropped.
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else
                                        listener.onResponseSuccess(path, "");
                                } else listener.onResponseSuccess(path,"");
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Reads the likes on contentId over the window beginIndex to endIndex. It shares the
     * "socialLike" path with setLike and differs only in using GET with index parameters instead
     * of POST with a flag.
     */
    public void getLikeList(String requestUserId, String contentId, int beginIndex, int endIndex, VolleyResponseListener listener){
        final String path = mApp.getPath("socialLike");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            params.put("requestUserId", requestUserId);
            params.put("contentId", contentId);
            params.put("beginIndex", beginIndex);
            params.put("endIndex", endIndex);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    requestUserId,
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                // As in the other list reads, a null msg.obj produces no callback.
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else {
                                        String obj = String.valueOf(msg.obj);
                                        // The body is parsed into SocialLikeListResponse by
                                        // AppHelpers.parseJson and cast to that type before being
                                        // passed on.
                                        SocialLikeListResponse objResponse =
                                                (SocialLikeListResponse) AppHelpers.parseJson(obj, SocialLikeListResponse.class);
                                        listener.onResponseParsed(path, objResponse);
                                    }

                                }
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Reads comments on contentId over a begin/end window. Its parameter and identity handling
     * mirrors getLikeList exactly; only the path key and the response type differ.
     */
    public void getCommentList(String requestUserId, String contentId, int beginIndex, int endIndex, VolleyResponseListener listener){
        final String path = mApp.getPath("socialCommentList");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            params.put("requestUserId", requestUserId);
            params.put("contentId", contentId);
            params.put("beginIndex", beginIndex);
            params.put("endIndex", endIndex);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    requestUserId,
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else {
                                        String obj = String.valueOf(msg.obj);
                                        // Parsed into SocialCommentListResponse; any status text
                                        // not in the error list is assumed to be a comment-list
                                        // body.
                                        SocialCommentListResponse objResponse =
                                                (SocialCommentListResponse) AppHelpers.parseJson(obj, SocialCommentListResponse.class);
                                        listener.onResponseParsed(path, objResponse);
                                    }

                                }
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Adds a comment with PUT. putComment, editComment and deleteComment share the "socialComment"
     * path and are told apart only by HTTP method (PUT, POST, DELETE) and parameters. A change to
     * one path key affects all three.
     */
    public void putComment(String commentText, String contentId, VolleyResponseListener listener){
        final String path = mApp.getPath("socialComment");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            params.put("requestUserId", user.getUserId());
            params.put("contentId", contentId);
            // The new comment is addressed by contentId, while editComment and deleteComment
            // address an existing comment by commentId.
            params.put("commentText", commentText);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "PUT",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                // Null msg.obj and any non-error text both end in
                                // onResponseSuccess with an empty string.
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else
                                        listener.onResponseSuccess(path, "");
                                } else listener.onResponseSuccess(path,"");
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Replaces the text of comment commentId with POST on the same path putComment uses with PUT.
     */
    public void editComment(String commentText, String commentId, VolleyResponseListener listener){
        final String path = mApp.getPath("socialComment");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            params.put("requestUserId", user.getUserId());
            params.put("commentId", commentId);
            params.put("commentText", commentText);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                // Same outcome mapping as putComment: only 500, 503 and the four
                                // client codes report an error.
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else
                                        listener.onResponseSuccess(path, "");
                                } else listener.onResponseSuccess(path,"");
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Deletes comment commentId by sending a DELETE to the shared comment path, with the same
     * success mapping as the other comment writes.
     */
    public void deleteComment(String commentId, VolleyResponseListener listener){
        final String path = mApp.getPath("socialComment");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            params.put("requestUserId", user.getUserId());
            // The parameters go to VolleyRestHelper like those of every other call; how they are
            // attached to a DELETE is decided there.
            params.put("commentId", commentId);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "DELETE",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);

                                    else
                                        listener.onResponseSuccess(path, "");
                                } else listener.onResponseSuccess(path,"");
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Requests the video list for channelId. It sends only channelId, with no requestUserId. The
     * user is read from UserSingleton three separate times, so a null user throws
     * NullPointerException, which the JSONException catch does not handle.
     */
    public void getYoutubeVideos(String channelId, VolleyResponseListener listener){
        final String path = mApp.getPath("videoChannelList");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);


        try {
            // The parameter object is created inside the try. That is the only difference in setup
            // from the other methods and does not change behaviour.
            JSONObject params = new JSONObject();
            params.put("channelId", channelId);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    baseURL,
                    params,
                    true, UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                // As in the other list reads, success with a null msg.obj leaves
                                // the listener uncalled.
                                if (msg.obj != null) {
                                    String responseCode = String.valueOf(msg.obj);
                                    // Same status mapping as the feed calls, written without the
                                    // section comments.
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);
                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);
                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)))
                                        listener.onResponseError(path, 505);
                                    else {
                                        String obj = String.valueOf(msg.obj);
                                        YoutubeVideoByChannelResponse objResponse =
                                                (YoutubeVideoByChannelResponse)
                                                        AppHelpers.parseJson(obj, YoutubeVideoByChannelResponse.class);
                                        // The parsed YoutubeVideoByChannelResponse goes to
                                        // onResponseParsed.
                                        listener.onResponseParsed(path, objResponse);
                                    }
                                }
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            // Reports 505 directly instead of going through AppHelpers.reportJsonError, so nothing
            // is logged for this JSONException.
            listener.onResponseError(path, 505);
        }
    }

    public void getFollow(String requestUserId, String userId, boolean following, Integer beginIndex, Integer endIndex, @NonNull VolleyResponseListener listener){
        final String path = mApp.getPath("socialFollow");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();

        try{
            params.put("requestUserId", requestUserId);
            params.put("userId", userId);
            // The boolean is turned into the literal type string "FOLLOWING" or "FOLLOWERS" the
            // request carries.
            params.put("type", following ? "FOLLOWING" : "FOLLOWERS");
            // beginIndex and endIndex are boxed Integers; org.json's put with a null value removes
            // the key. A null index is therefore left out of the request rather than sent as null.
            params.put("beginIndex", beginIndex);
            params.put("endIndex", endIndex);

            // The last identity argument is the target userId, not the requester, while the API
            // key and first user id still come from the stored user.
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    userId,
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                if (msg.obj != null) {

                                    // 502 is added to the codes collapsed into 505, so a
                                    // bad-gateway answer is reported as a client-side failure
                                    // rather than as a 500 or 503.
                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)) ||
                                            responseCode.equals(String.valueOf(502)))
                                        listener.onResponseError(path, 505);

                                    else {
                                        String obj = String.valueOf(msg.obj);
                                        // The body is passed as a string through
                                        // onResponseSuccess, so callers must parse it themselves,
                                        // unlike the list calls that use onResponseParsed.
                                        listener.onResponseSuccess(path, obj);
                                    }

                                }
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Follows or unfollows userToFollow on behalf of the stored user with POST. Its parameter
     * names differ from the other calls: the requester is "userId" and no "requestUserId" is sent.
     */
    public void setFollow(String userToFollow, boolean follow, VolleyResponseListener listener){
        final String path = mApp.getPath("socialSetFollow");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            params.put("userToFollow", userToFollow);
            params.put("userId", user.getUserId());
            // follow is sent as a JSON boolean: true to follow, false to unfollow.
            params.put("follow", follow);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                // Only a null msg.obj counts as success here. Any non-null value
                                // other than 500 or 503 is reported as 505, including a body that
                                // is not a status code: text "200" or "{}" both give 505.
                                if (msg.obj != null) {

                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else
                                        listener.onResponseError(path, 505);
                                } else listener.onResponseSuccess(path,"");
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            // The JSONException is only logged to Crashlytics, and the listener is not called, so
            // a caller awaiting this result gets no callback.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Searches users for userId over a begin/end window, narrowed by filterBy and the
     * internalSocial flag, and returns the raw body through onResponseSuccess. It is the only
     * method whose path key is written with an underscore ("social_user").
     */
    public void searchUser(String userId, int beginIndex, int endIndex, String filterBy, boolean internalSocial, @NonNull VolleyResponseListener listener){
        final String path = mApp.getPath("social_user");
        String baseURL = AppHelpers.appendServerPath(new StringBuilder(), path);

        JSONObject params = new JSONObject();
        User user = UserSingleton.get().getUser();
        try {
            params.put("userId", userId);
            // internalSocial is sent as a JSON boolean alongside the window and filterBy.
            params.put("internalSocial", internalSocial);
            params.put("beginIndex", beginIndex);
            params.put("endIndex", endIndex);
            params.put("filterBy", filterBy);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    baseURL,
                    params,
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    userId,
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        // The last identity argument is the searched userId, as in getFollow, not
                        // the stored user's id.
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //connection OK
                            if (msg.what == 0) {
                                if (msg.obj != null) {

                                    // Besides the shared list, 502 and 412 are folded into 505.
                                    // For example, text "412" yields onResponseError(path, 505).
                                    String responseCode = String.valueOf(msg.obj);

                                    //Server errors
                                    if (responseCode.equals(String.valueOf(500)))
                                        listener.onResponseError(path, 500);

                                    else if (responseCode.equals(String.valueOf(503)))
                                        listener.onResponseError(path, 503);

                                    else if (responseCode.equals(String.valueOf(404)) ||
                                            responseCode.equals(String.valueOf(401)) ||
                                            responseCode.equals(String.valueOf(405))||
                                            responseCode.equals(String.valueOf(400)) ||
                                            responseCode.equals(String.valueOf(502)) ||
                                            responseCode.equals(String.valueOf(412)))
                                        listener.onResponseError(path, 505);

                                    else {
                                        // Any other non-null text is treated as the search result
                                        // and passed unparsed to onResponseSuccess.
                                        String obj = String.valueOf(msg.obj);
                                        listener.onResponseSuccess(path, obj);
                                    }

                                }
                            }
                            //connection ERROR
                            else {
                                listener.onResponseError(path, 503);
                            }
                        }
                    });
        } catch (JSONException e) {
            // As in setFollow, a JSONException is only logged; the listener hears nothing for this
            // call.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
