/*
 * Manages a user's crash contacts over REST: listing, adding and deleting contacts, and turning
 * the phone call option on or off for a contact, plus listing and confirming crash support
 * requests received from other users. Each method resolves a server path through mApp.getPath,
 * builds a JSON body or a multipart map, and sends it at high priority with the current user's
 * credentials. Replies arrive as Messages on an anonymous Handler bound to the calling thread's
 * Looper. Each method maps a reply to its VolleyResponseListener in nearly the same way: a body
 * equal to "500" or "503" keeps that code, listed client error bodies become 505, any other body
 * is success, and a what other than 0 becomes 503. The resolved path, not the key, is passed back
 * as the callback tag.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on mApp, getServerPath and socialRequestPriorityHigh inherited from BaseLogic.
 */
public class CrashLogic extends BaseLogic{

    /**
     * Confirms whether a crash support request was received
     *
     * @param crashUserId Id of the crashed user
     * @param isConfirmed True if has confirmed receiving the request, false otherwise
     * @param listener    Listener to get the response
     */
    public void confirmCrashReceivedRequests(String crashUserId, boolean isConfirmed, VolleyResponseListener listener) {
        // Shares the "crashSupportContact" path with getCrashReceivedContactList, so a listener
        // used for both calls cannot tell their callbacks apart by the tag alone.
        final String path = mApp.getPath("crashSupportContact");

        String url = AppHelpers.appendServerPath(new StringBuilder(), path);
        JSONObject jsonParams = new JSONObject();
        final User currentUser = UserSingleton.get().getUser();
        // The listener parameter is not final, so this final copy is the reference the anonymous
        // Handler captures; every method below does the same.
        final VolleyResponseListener finalListener = listener;
        //Build the JSON body
        try {
            jsonParams.put("crashUserId", crashUserId);
            // Put as a JSON boolean, not as the text "true" or "false".
            jsonParams.put("confirmed", isConfirmed);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    url,
                    jsonParams, true,
                    currentUser.getApiKey(),
                    currentUser.getUserId(),
                    currentUser.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // A what of 0 means a reply was delivered. The body is compared as
                            // exact text, so a body of "500" maps to 500, but a JSON body such as
                            // {"code":500} matches no branch and goes to onResponseSuccess.
                            if (msg.what == 0) {
                                if (msg.obj != null) {
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500))) {
                                        finalListener.onResponseError(path, 500);
                                    } else if(response.equals(String.valueOf(503))){
                                        finalListener.onResponseError(path, 503);
                                    }else if (response.equals(String.valueOf(404)) ||
                                            response.equals(String.valueOf(401)) ||
                                            response.equals(String.valueOf(405)) ||
                                            response.equals(String.valueOf(400))) {
                                        // Bodies 400, 401, 404 and 405 all reach the listener as
                                        // the single code 505, so callers cannot tell them apart.
                                        finalListener.onResponseError(path, 505);
                                    } else {
                                        // Success always carries an empty string; nothing from the
                                        // reply body is passed on.
                                        finalListener.onResponseSuccess(path, "");
                                    }
                                } else {
                                        // A null body with what 0 also counts as a confirmed
                                        // request.
                                        finalListener.onResponseSuccess(path, "");
                                }
                            } else {
                                // Any what other than 0 is reported as 503, whatever obj holds.
                                finalListener.onResponseError(path, 503);
                            }
                        }
                    });

        } catch (JSONException e) {
            // A failed put means no request is sent, and the error goes out with code 505 under
            // the resolved path.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Removes a user from the crash contact list
     *
     * @param crashUserId   Id of the crashed user
     * @param crashUserType Type of the crash contact
     * @param listener      Listener to get the response
     */
    public void deleteUserFromList(String crashUserId, CrashContactDTO.CrashUserType crashUserType, VolleyResponseListener listener) {
        // Shares the "crashContact" path with getCrashContactList, setNewCrashUser and
        // setUserForPhoneCall; only this method, setNewCrashUser and setUserForPhoneCall add the
        // contact type as an extra path segment.
        final String path = mApp.getPath("crashContact");

        // Uri.Builder.appendPath encodes the type's toString as one segment, so a base of
        // X/crashContact and a type printing as T give X/crashContact/T. The type travels in the
        // URL, while the contact id travels in the JSON body.
        final String url = Uri.parse(getServerPath() + path).buildUpon().appendPath(String.valueOf(crashUserType)).build().toString();

        JSONObject jsonParams = new JSONObject();
        final User currentUser = UserSingleton.get().getUser();
        final VolleyResponseListener finalListener = listener;
        //Build the JSON body
        try {
            jsonParams.put("crashUserId", crashUserId);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "DELETE",
                    url,
                    jsonParams, true,
                    currentUser.getApiKey(),
                    currentUser.getUserId(),
                    currentUser.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if (msg.what == 0) {
                                if (msg.obj != null) {
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500))) {
                                        finalListener.onResponseError(path, 500);
                                    } else if(response.equals(String.valueOf(503))){
                                        finalListener.onResponseError(path, 503);
                                    } else if (response.equals(String.valueOf(404)) ||
                                            response.equals(String.valueOf(401)) ||
                                            response.equals(String.valueOf(405)) ||
                                            response.equals(String.valueOf(400)) ||
                                            response.equals(String.valueOf(415))) {
                                        // Unlike the other methods, this one also folds a "415"
                                        // body into 505.
                                        finalListener.onResponseError(path, 505);
                                    } else {
                                        finalListener.onResponseSuccess(path, "");
                                    }
                                } else {
                                    // A null body on what 0 counts as a completed delete.
                                    finalListener.onResponseSuccess(path, "");
                                }
                            } else {
                                finalListener.onResponseError(path, 503);
                            }
                        }
                    });

        } catch (JSONException e) {
            // No request is sent when the body cannot be built, and the listener gets 505.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Gets the crash contact list
     *
     * @param listener Listener to get the response
     */
    public void getCrashContactList(@NotNull VolleyResponseListener listener) {
        // Uses the same "crashContact" path as the typed calls, but no type segment is appended
        // here.
        final String path = mApp.getPath("crashContact");

        String url = AppHelpers.appendServerPath(new StringBuilder(), path);
        JSONObject jsonParams = new JSONObject();
        final User currentUser = UserSingleton.get().getUser();
        final VolleyResponseListener finalListener = listener;
        //Build the JSON body
        try {
            if (currentUser == null) {
                // Without a logged-in user the request is not sent; reported like a 401 body.
                finalListener.onResponseError(path, 505);
                return;
            }
            // The requester id goes in a JSON body even though the method is GET.
            jsonParams.put("requestUserId", currentUser.getUserId());

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    url,
                    jsonParams, true,
                    currentUser.getApiKey(),
                    currentUser.getUserId(),
                    currentUser.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                // With what 0 and a null body, neither listener method is called;
                                // unlike confirm, delete and the phone call setter, this method
                                // does not treat a null body as success.
                                if (msg.obj != null) {
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500))) {
                                        finalListener.onResponseError(path, 500);
                                    } else if(response.equals(String.valueOf(503))){
                                        finalListener.onResponseError(path, 503);
                                    } else if (response.equals(String.valueOf(404)) ||
                                            response.equals(String.valueOf(401)) ||
                                            response.equals(String.valueOf(405)) ||
                                            response.equals(String.valueOf(400))) {
                                        finalListener.onResponseError(path, 505);
                                    } else {
                                        // The raw reply text is handed to onResponseSuccess
                                        // unparsed, so any parsing happens in the listener.
                                        String followerListJson = String.valueOf(msg.obj);
                                        finalListener.onResponseSuccess(path, followerListJson);
                                    }
                                }
                            } else {
                                // A what other than 0 maps to 503, as in every method of this
                                // class.
                                finalListener.onResponseError(path, 503);
                            }
                        }
                    });

        } catch (JSONException e) {
            // Reported with 505 and no request sent, matching the other JSON-bodied calls.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Gets the list of received crash support contacts
     *
     * @param listener Listener to get the response
     */
    public void getCrashReceivedContactList(@NotNull VolleyResponseListener listener) {
        // Same "crashSupportContact" path as confirmCrashReceivedRequests, but sent as a GET
        // carrying the requester id instead of a confirmation flag.
        final String path = mApp.getPath("crashSupportContact");

        String url = AppHelpers.appendServerPath(new StringBuilder(), path);
        JSONObject jsonParams = new JSONObject();
        final User currentUser = UserSingleton.get().getUser();
        final VolleyResponseListener finalListener = listener;
        //Build the JSON body
        try {
            jsonParams.put("requestUserId", currentUser.getUserId());

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    url,
                    jsonParams, true,
                    currentUser.getApiKey(),
                    currentUser.getUserId(),
                    currentUser.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                // As in getCrashContactList, a null body on what 0 produces no
                                // callback at all.
                                if (msg.obj != null) {
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500))) {
                                        finalListener.onResponseError(path, 500);
                                    } else if(response.equals(String.valueOf(503))){
                                        finalListener.onResponseError(path, 503);
                                    } else if (response.equals(String.valueOf(404)) ||
                                            response.equals(String.valueOf(401)) ||
                                            response.equals(String.valueOf(405)) ||
                                            response.equals(String.valueOf(400))) {
                                        finalListener.onResponseError(path, 505);
                                    } else {
                                        // The reply text is passed on as is, without parsing or
                                        // validation.
                                        String followerListJson = String.valueOf(msg.obj);
                                        finalListener.onResponseSuccess(path, followerListJson);
                                    }
                                }
                            } else {
                                finalListener.onResponseError(path, 503);
                            }
                        }
                    });

        } catch (JSONException e) {
            // A failed put skips the request and reports 505 under the resolved path.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Adds a new crash contact
     *
     * @param esbUserId           ID of the EsbUser
     * @param name                Name
     * @param surname             Last name
     * @param photo               User profile photo in byte array
     * @param listener            Listener to get the response
     */
    public void setNewCrashUser(CrashContactDTO.CrashUserType crashUserType, String esbUserId, String name, String surname, String phoneNumber, byte[] photo, String photoUrl, VolleyResponseListener listener) {
        final String path = mApp.getPath("crashContact");

        // The type segment is appended as in deleteUserFromList, so adding and deleting for one
        // type use the same URL: PUT here, DELETE there.
        final String url = Uri.parse(getServerPath() + path).buildUpon().appendPath(String.valueOf(crashUserType)).build().toString();

        final User currentUser = UserSingleton.get().getUser();
        final VolleyResponseListener finalListener = listener;
        // Multipart form fields as strings; a value that is absent is left out rather than sent
        // empty.
        HashMap<String, String> params = new HashMap<>();

        //Build the multipart parameters
        if (esbUserId != null)
            params.put("esbUserId", esbUserId);
        // Always put, taken from the current user even when esbUserId is given.
        params.put("requestUserId", currentUser.getUserId());
        if (name != null)
            params.put("name", name);
        // Surname is the only field also skipped when empty; an empty name or phone number is
        // still sent as an empty field.
        if (surname != null && !surname.isEmpty())
            params.put("surname", surname);
        if (phoneNumber != null)
            params.put("phoneNumber", phoneNumber);


        // Credentials here come from AppHelpers.getUserId and getApiKey, not from currentUser as
        // in the other calls. Parameters are a plain map, so there is no JSONException path here.
        VolleyRestHelper.getInstance().sendMultipartRequest(
                ApplicationSingleton.getApplication().getContext(),
                url,
                photo,
                params,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (msg.what == 0) {
                            // A null body on what 0 produces no callback here, as in the two list
                            // getters.
                            if (msg.obj != null) {
                                String response = String.valueOf(msg.obj);
                                if (response.equals(String.valueOf(500))) {
                                    finalListener.onResponseError(path, 500);
                                } else if(response.equals(String.valueOf(503))){
                                    finalListener.onResponseError(path, 503);
                                } else if (response.equals(String.valueOf(404)) ||
                                        response.equals(String.valueOf(401)) ||
                                        response.equals(String.valueOf(405)) ||
                                        response.equals(String.valueOf(400))) {
                                    finalListener.onResponseError(path, 505);
                                } else {
                                    // Success carries an empty string; the reply body is not
                                    // passed on.
                                    finalListener.onResponseSuccess(path, "");
                                }
                            }
                        } else {
                            // A what other than 0 is reported as 503.
                            finalListener.onResponseError(path, 503);
                        }
                    }
                },
                "photo.jpeg",
                true,
                AppHelpers.getUserId(),
                AppHelpers.getApiKey(),
                "PUT");
    }

    /**
     * Sets whether a crash contact is called by phone
     *
     * @param crashUserId Id of the crashed user
     * @param dcUserType  Type of the crash contact
     * @param callUser    If whether or not the phone call option is enabled in this user
     * @param listener    Listener to get the response
     */
    public void setUserForPhoneCall(String crashUserId, CrashContactDTO.CrashUserType dcUserType, boolean callUser, VolleyResponseListener listener) {
        final String path = mApp.getPath("crashContact");

        // Same typed URL as deleteUserFromList and setNewCrashUser; this call uses POST and
        // carries the contact id and the callUser flag in the body.
        final String url = Uri.parse(getServerPath() + path).buildUpon().appendPath(String.valueOf(dcUserType)).build().toString();

        JSONObject jsonParams = new JSONObject();
        final User currentUser = UserSingleton.get().getUser();
        final VolleyResponseListener finalListener = listener;
        //Build the JSON body
        try {
            jsonParams.put("crashUserId", crashUserId);
            // Put as a JSON boolean, so the server receives true or false and not text.
            jsonParams.put("callUser", callUser);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    url,
                    jsonParams, true,
                    currentUser.getApiKey(),
                    currentUser.getUserId(),
                    currentUser.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if (msg.what == 0) {
                                if (msg.obj != null) {
                                    String response = String.valueOf(msg.obj);
                                    if (response.equals(String.valueOf(500))) {
                                        finalListener.onResponseError(path, 500);
                                    } else if(response.equals(String.valueOf(503))){
                                        finalListener.onResponseError(path, 503);
                                    } else if (response.equals(String.valueOf(404)) ||
                                            response.equals(String.valueOf(401)) ||
                                            response.equals(String.valueOf(405)) ||
                                            response.equals(String.valueOf(400))) {
                                        // The same four client error bodies collapse into 505;
                                        // unlike deleteUserFromList, a "415" body counts as
                                        // success here.
                                        finalListener.onResponseError(path, 505);
                                    } else {
                                        finalListener.onResponseSuccess(path, "");
                                    }
                                } else {
                                    // A null body on what 0 counts as success, as in
                                    // confirmCrashReceivedRequests and deleteUserFromList.
                                    finalListener.onResponseSuccess(path, "");
                                }
                            } else {
                                finalListener.onResponseError(path, 503);
                            }
                        }
                    });

        } catch (JSONException e) {
            // No request goes out when the body cannot be built, and the listener gets 505.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }
}
