/*
 * Sends a bike removal request for a user and a bike to the server path registered as
 * "bike_cancel", then turns the asynchronous reply into exactly one listener callback. The request
 * goes through VolleyRestHelper with the current user's API key and user id. The reply arrives as
 * an Android Message on an anonymous Handler: its what field selects success or failure and its
 * obj carries the body. Numeric bodies other than "3" become error codes, any other body is passed
 * on as text, and a failure while building the JSON body is reported through AppHelpers with code
 * 503.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BikeRemoveLogic extends BaseLogic {

    /**
     * A body of "412" reaches the listener as onResponseError("bike_cancel", 412), so callers can
     * compare the code they receive with this constant.
     */
    public static final int ANTITHIEFT_ON_ERROR = 412;

    /**
     * Must be called on a thread with a Looper, because the no-argument Handler below binds to the
     * calling thread's Looper and the reply is handled there later.
     */
    public void remove(String userId, String bikeId, final VolleyResponseListener listener) {
        final String path = ApplicationSingleton.getApplication().getPath("bike_cancel");

        String url = AppHelpers.appendServerPath(new StringBuilder(), path);
        JSONObject jsonParams = new JSONObject();


        try {
            jsonParams.put("userId", userId);
            jsonParams.put("bikeId", bikeId);

            // Uses normal priority and passes the current user's id twice along with the API key;
            // the listener tag is the literal "bike_cancel", not the resolved path.
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    url,
                    jsonParams,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if (msg.what == 0) {
                                if (msg.obj != null) {
                                    // A numeric response other than 3 is an error code
                                    if (StringUtils.isNumeric(String.valueOf(msg.obj)) &&
                                            !String.valueOf(msg.obj).equals(String.valueOf(3))) {

                                        // StringUtils.isNumeric accepts digits only, so a body of
                                        // "412" gives code 412, while "-1" or a JSON body fails
                                        // the test and goes to the else branch as text.
                                        int errorCode = Integer.valueOf(String.valueOf(msg.obj));
                                        listener.onResponseError("bike_cancel", errorCode);

                                    } else {
                                        // In case the request succeeded
                                        String response = String.valueOf(msg.obj);
                                        listener.onResponseParsed("bike_cancel", response);
                                    }
                                } else {
                                    // A null body on what 0 is reported as the integer 3, while a
                                    // "3" body reaches the branch above and is delivered as the
                                    // string "3".
                                    listener.onResponseParsed("bike_cancel", 3);
                                }
                            } else {

                                // Any what other than 0 is reported as 505, and obj is not read.
                                listener.onResponseError("bike_cancel", 505);

                            }
                        }
                    }
            );
        } catch (JSONException e) {
            // If a put fails, sendVolleyRequest is never reached, so no request is sent and the
            // listener gets code 503.
            AppHelpers.reportJsonError(e, listener, "bike_cancel", 503);
        }
    }

}
