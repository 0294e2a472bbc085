/*
 * Builds and sends the inbox REST requests (list, notification detail, message or ticket detail,
 * new comment and new ticket) through VolleyRestHelper, and turns each reply into a Message on the
 * caller's Handler. Every request method builds a URL from the diagnostic server path and a named
 * path key, then puts its parameters into a JSONObject. It passes an anonymous Handler that reacts
 * only to what 0. That callback treats a reply whose whole text equals an HTTP status code as an
 * error: 503 maps to what 503, and the other listed codes map to what 2. Any other reply either
 * reports success or goes to one of the static parse methods. Those methods post the deserialized
 * result as what 0; the detail parsers answer an empty-array reply with what 3 and a failure with
 * what 2.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSON;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * InboxLogic class, sends the inbox Volley requests and forwards the results to a handler
 */
public class InboxLogic extends BaseLogic {

    /**
     * Gets inbox list.
     *
     * @param userId     the user id
     * @param pageNumber the page number
     * @param pageDim    the page dim
     * @param handler    the handler
     */
    public void getInboxList(final String userId, final int pageNumber, final int pageDim, final Handler handler) {

        // The URL starts from the diagnostic server path and is completed by AppHelpers.appendPath
        // with the "inboxGetList" key.
        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, "inboxGetList", builder);

        JSONObject jsonParams = new JSONObject();
        // A JSONException here is recorded and not rethrown, so the request is still sent with
        // whichever keys were put before the failure.
        try {
            jsonParams.put("userId", userId);
            jsonParams.put("pageNumber", pageNumber);
            jsonParams.put("pageDim", pageDim);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The reply arrives later on the anonymous Handler below, so this method returns before
        // the caller's handler hears anything. ConnectionHelper.isConnected is read once, at send
        // time.
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET",
                url,
                jsonParams,
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                userId,
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {

                        super.handleMessage(msg);

                        // Only what 0 is handled; a message with any other what falls through the
                        // switch, and the caller's handler receives nothing for it.
                        switch (msg.what) {
                            case 0:

                                // msg.obj is compared as text, so only a reply of exactly, say,
                                // "404" counts as that status and sends what 2.
                                if (msg.obj != null) {
                                    String responseCode = String.valueOf(msg.obj);
                                    // Mapping for the caller: 500 gives what 2 and 503 gives what
                                    // 503. 404, 401 and 405 also give what 2.
                                    // Anything else is parsed as the inbox list.
                                    if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR))) { /* 500 Error */
                                        handler.sendEmptyMessage(2);

                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))) { /* 503 Error */
                                        handler.sendEmptyMessage(503);

                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) { /* 404 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) { /* 401 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) { /* 405 Error */
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        // This is the same text as responseCode; parseInboxList
                                        // looks for the exact text "{}\n" to detect an empty list.
                                        String responseJson = String.valueOf(msg.obj);
                                        parseInboxList(responseJson, handler);
                                    }
                                } else {
                                    // A null reply gets the same sendIntMessage call that
                                    // parseInboxList uses for an empty list.
                                    AppHelpers.sendIntMessage(0, handler, 3);
                                }
                                break;
                        }
                    }
                });
    }


    /**
     * Gets message details from notifications.
     *
     * @param userId  the user id
     * @param id      the id
     * @param handler the handler
     */
    public void getMessageDetailsFromNotifications(final String userId, final Integer id, final Handler handler) {

        // The URL is built the same way with the "inboxMessageNotification" key. If id is null,
        // JSONObject.put removes the mapping, so "id" is left out.
        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, "inboxMessageNotification", builder);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", userId);
            jsonParams.put("id", id);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Unlike getInboxList, this argument joins both ids: userId "u7" and id 42 give "u7_42".
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET",
                url,
                jsonParams,
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                userId + "_" + id,
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {

                        super.handleMessage(msg);

                        switch (msg.what) {
                            case 0:

                                if (msg.obj != null) {
                                    String responseCode = String.valueOf(msg.obj);
                                    // Same status mapping as getInboxList: 500, 404, 401 and 405
                                    // give what 2, and 503 gives what 503.
                                    if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR))) { /* 500 Error */
                                        handler.sendEmptyMessage(2);

                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))) { /* 503 Error */
                                        handler.sendEmptyMessage(503);

                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) { /* 404 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) { /* 401 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) { /* 405 Error */
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        // The reply object goes through JSON.serialize rather than
                                        // String.valueOf, so the parser receives that serializer's
                                        // text form of msg.obj.
                                        String jsonAnswer = JSON.serialize(msg.obj);
                                        parseMessageDetailNotification(jsonAnswer, handler);
                                    }
                                } else {
                                    // A null reply sends what 3 with a null obj, whereas an
                                    // empty-array reply reaches the caller as what 3 with obj 0.
                                    handler.obtainMessage(3, null).sendToTarget();
                                }
                                break;
                        }
                    }
                });
    }


    /**
     * Gets message ticket details.
     *
     * @param userId   the user id
     * @param id       the id
     * @param isTicket the is ticket
     * @param handler  the handler
     */
    public void getMessageTicketDetails(final String userId, final Integer id, final boolean isTicket, final Handler handler) {

        String path;
        // isTicket only picks the path key, "inboxTicketDetail" or "inboxMessageDetail"; the
        // parameters, callback and parser are the same for both.
        if (isTicket) {
            StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
            path = AppHelpers.appendPath(mApp, "inboxTicketDetail", builder);
        } else {
            StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
            path = AppHelpers.appendPath(mApp, "inboxMessageDetail", builder);
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", userId);
            jsonParams.put("id", id);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Sent as GET, with the same userId + "_" + id string as the notification request.
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET",
                path,
                jsonParams,
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                userId + "_" + id,
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {

                        super.handleMessage(msg);

                        switch (msg.what) {
                            case 0:

                                if (msg.obj != null) {
                                    String responseCode = String.valueOf(msg.obj);
                                    // Same status mapping as the other requests; only text that
                                    // matches none of them is serialized and passed to
                                    // parseTicketDetails.
                                    if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR))) { /* 500 Error */
                                        handler.sendEmptyMessage(2);

                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))) { /* 503 Error */
                                        handler.sendEmptyMessage(503);

                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) { /* 404 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) { /* 401 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) { /* 405 Error */
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        String jsonAnswer = JSON.serialize(msg.obj);
                                        parseTicketDetails(jsonAnswer, handler);
                                    }
                                } else {
                                    // A null reply uses the same sendIntMessage call as
                                    // getInboxList, not the obtainMessage(3, null) form of the
                                    // notification request.
                                    AppHelpers.sendIntMessage(0, handler, 3);
                                }

                                break;
                        }
                    }
                });
    }


    /**
     * Post new inbox comment.
     *
     * @param userId              the user id
     * @param threadChildId       the thread child id
     * @param threadIdKind        the thread id kind
     * @param comment             the comment
     * @param lastThreadCommentId the last thread comment id
     * @param threadIdKindId      the thread id kind id
     * @param isTicket            the is ticket
     * @param handler             the handler
     */
    public void postNewInboxComment(final String userId, final Integer threadChildId, final String threadIdKind, final String comment, final String lastThreadCommentId, final String threadIdKindId, final boolean isTicket, final Handler handler) {

        String path;
        // isTicket picks between the ticket-comment and message-comment paths; the payload is
        // built the same way for both.
        if (isTicket) {
            StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
            path = AppHelpers.appendPath(mApp, "inboxCreateTicketComment", builder);
        } else {
            StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
            path = AppHelpers.appendPath(mApp, "inboxCreateMessageComment", builder);
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", userId);
            jsonParams.put("id", threadChildId);
            // The body holds userId, threadChildId under "id", and the comment after
            // parseCommentBody.
            jsonParams.put("message", parseCommentBody(comment));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Sent as POST; this argument is the plain userId, as in getInboxList.
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "POST",
                path,
                jsonParams,
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                userId,
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        super.handleMessage(msg);

                        switch (msg.what) {
                            case 0:

                                // For this post, a null reply and any reply not matched below both
                                // report what 0. 500 gives 2, 503 gives 503, and 404, 401 and 405
                                // give 2.
                                if (msg.obj != null) {
                                    String responseCode = String.valueOf(msg.obj);
                                    if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR))) { /* 500 Error */
                                        handler.sendEmptyMessage(2);

                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))) { /* 503 Error */
                                        handler.sendEmptyMessage(503);

                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) { /* 404 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) { /* 401 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) { /* 405 Error */
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        // The caller receives an empty what 0 with no reply data
                                        // attached.
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                                break;
                        }
                    }
                });
    }



    /**
     * Post new ticket.
     *
     * @param userId        the user id
     * @param serialNumber  the serial number
     * @param productRefId  the product ref id
     * @param message       the message
     * @param ticketType    the ticket type
     * @param handler       the handler
     */
    public void postNewTicket(final String userId, final String serialNumber, final String productRefId, final String message, final String ticketType, final Handler handler) {

        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String path = AppHelpers.appendPath(mApp, "inboxCreateTicket", builder);

        JSONObject jsonParams = new JSONObject();
        // The payload nests every ticket field under a "Ticket" key, for example
        // {"Ticket":{"type":...,"userId":...,"bikeId":...,"message":...}}.
        JSONObject ticket_params = new JSONObject();

        try {
            ticket_params.put("type", ticketType);
            ticket_params.put("userId", userId);

            // batterySerial is added only for a non-null, non-empty serial number; otherwise the
            // key is absent.
            if (serialNumber != null && !serialNumber.isEmpty()) {
                ticket_params.put("batterySerial", serialNumber);
            }

            // productRefId is sent as "bikeId"; a null value leaves the key out, because
            // JSONObject.put removes null mappings.
            ticket_params.put("bikeId", productRefId);
            ticket_params.put("message", parseCommentBody(message));
            jsonParams.put("Ticket", ticket_params);

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // Sent as POST, with the plain userId in the same argument slot as the other requests.
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "POST",
                path,
                jsonParams,
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                userId,
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {

                        super.handleMessage(msg);

                        switch (msg.what) {
                            case 0:

                                if (msg.obj != null) {
                                    String responseCode = String.valueOf(msg.obj);
                                    // This chain tests 500, 404, 401 and 405 before 503, but each
                                    // code still maps as in the other requests: 503 to what 503,
                                    // the rest to what 2.
                                    if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR))) { /* 500 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) { /* 404 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) { /* 401 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) { /* 405 Error */
                                        handler.sendEmptyMessage(2);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))) { /* 503 Error */
                                        handler.sendEmptyMessage(503);
                                    } else if (responseCode.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) { /* 404 Error */
                                    } else {
                                        // Any other reply text, like the null reply below, reports
                                        // what 0 with no data.
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                                break;
                        }
                    }
                });
    }


    /**
     * Parse inbox list.
     *
     * @param jsonAnswer the json answer
     * @param handler    the handler
     */
    static void parseInboxList(final String jsonAnswer, final Handler handler) {

        // Only the exact text "{}\n" counts as an empty list, and case does not matter for these
        // characters. "{}" without the newline goes to the deserializer, and jsonAnswer must not
        // be null.
        if (jsonAnswer.equalsIgnoreCase("{}\n")) {
            AppHelpers.sendIntMessage(0, handler, 3);
        } else {

            // The deserializer's result becomes obj of a what 0 message. Nothing is caught here,
            // unlike in the two detail parsers.
            handler.obtainMessage(0, JSONDeserializer.getInboxList(jsonAnswer)).sendToTarget();
        }
    }


    /**
     * Parse message detail notification.
     *
     * @param jsonAnswer the json answer
     * @param handler    the handler
     */
    static void parseMessageDetailNotification(final String jsonAnswer, final Handler handler) {

        try {
            // An exact "[]\n" reply sends what 3 with obj 0. Any other reply is parsed as a
            // JSONObject. A JSONException is recorded, and the caller gets what 2.
            if (jsonAnswer.equalsIgnoreCase("[]\n")) {
                handler.obtainMessage(3, 0).sendToTarget();
            } else {
                // new JSONObject throws JSONException for text that is not a JSON object, such as
                // a non-empty array, and the catch turns that into what 2.
                handler.obtainMessage(0, JSONDeserializer.getMessageDetailNotification(new JSONObject(jsonAnswer))).sendToTarget();
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Only JSONException is caught; any other exception from the deserializer propagates
            // to the request callback.
            handler.sendEmptyMessage(2);
        }
    }


    /**
     * Parse ticket details.
     *
     * @param jsonAnswer the json answer
     * @param handler    the handler
     */
    static void parseTicketDetails(final String jsonAnswer, final Handler handler) {

        // This catches every Exception, so a failure inside the deserializer is also
        // recorded, and the caller gets what 2.
        try {
            // As in the notification parser, only "[]\n" exactly counts as empty. Here the raw
            // text, not a JSONObject, goes to the deserializer.
            if (jsonAnswer.equalsIgnoreCase("[]\n")) {
                handler.obtainMessage(3, 0).sendToTarget();
            } else {
                // Successful parsing posts what 0 with the deserialized ticket details as obj.
                handler.obtainMessage(0, JSONDeserializer.getMessageTicketDetails(jsonAnswer)).sendToTarget();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            handler.sendEmptyMessage(2);
        }
    }
}
