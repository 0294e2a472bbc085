package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.UpdateAntitheftStatusListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SetSecuritySettingsRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.NetworkUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class in charge of all the security/anti-theft exchange of data between the mobile and the server.
 */
public class SecurityLogic extends BaseLogic {
    private static SecurityLogic instance;

    /**
     * Sent as "remoteCommand" through toString, so the constant's name is the value on the wire.
     */
    public enum RemoteCommand {
        ANTITHEFT
    }

    /**
     * Sent as "crashStatus" by name. The three constants match setCrashOn, setCrashConfirm and
     * setCrashCancel in that order, so renaming one changes what the server receives.
     */
    public enum CrashCommunicationStatus {
        START_CRASH_ENABLED,
        CONFIRM_CRASH,
        RESET_CRASH
    }

    /**
     * This class follows the singleton pattern.
     */
    private SecurityLogic() {
        super();
    }

    /**
     * The instance is created on the first call, and every later call returns the same object.
     */
    public static SecurityLogic getInstance() {
        if (instance == null) instance = new SecurityLogic();

        return instance;
    }

    /*
    ----------------------------------------------------------------------------------
    --------------------------------- REST Methods -----------------------------------
    ----------------------------------------------------------------------------------
     */

    /**
     * This method sends the remote antitheft command to the given bike
     *
     * @param bikeId The bike to send the command to
     */

    public void setRemoteAntitheft(String bikeId, boolean isLocked, final VolleyResponseListener listener) {
        String urlString = AppHelpers.appendPath(mApp, "bike_cmd", new StringBuilder().append(getServerPathDiagnostic()));
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("remoteCommand", RemoteCommand.ANTITHEFT.toString());
            jsonRequest.put("userId", UserSingleton.get().getUser().getUserId());
            jsonRequest.put("bikeId", bikeId);
            // The lock state is sent as a number: 1 when isLocked is true, 0 otherwise.
            jsonRequest.put("commandData", isLocked ? 1 : 0);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    urlString,
                    jsonRequest,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                if (msg.obj != null) {
                                    // The payload is read as a status code. The 400 check comes
                                    // first, so that status reports success with "error" instead
                                    // of reaching the generic error check.
                                    Integer status = Integer.valueOf(String.valueOf(msg.obj)); //Parse the status code received
                                    if (status == 400) {
                                        //Bike NOT ready to receive TCP
                                        listener.onResponseSuccess(mApp.getPath("bike_cmd"), "error");
                                    } else if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                        //Invalid response => call the error listener, user will see an error message
                                        listener.onResponseError(mApp.getPath("bike_cmd"), HttpURLConnection.HTTP_UNAVAILABLE);
                                    } else {
                                        listener.onResponseSuccess(mApp.getPath("bike_cmd"), String.valueOf(msg.obj));
                                    }
                                } else {
                                    //Invalidate getLocationAndStatusCache
                                    removeGetLocationAndStatusCache();

                                    // A null payload means the command went through. The cached
                                    // location and status are dropped first so the next lookup
                                    // asks the server again.
                                    listener.onResponseSuccess(mApp.getPath("bike_cmd"), "");
                                }
                            } else {
                                //Invalid response => call the error listener, user will see an error message
                                listener.onResponseError(mApp.getPath("bike_cmd"), HttpURLConnection.HTTP_UNAVAILABLE);
                            }
                        }
                    });
        } catch (JSONException e) {
            // On a JSON failure nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * This method request the server for the alarm route detail of the given alarm
     *
     * @param userId The userId to process the request for
     */
    public void getAlarmRouteDetail(String userId, int alarmId, final VolleyResponseListener listener) {

        final String URL_KEY = "alarmRouteDetail";
        final String USER_ID_KEY = "requestUserId";
        final String ALARM_ID_KEY = "trackId";

        //Build the API request
        String url = AppHelpers.appendPath(mApp, URL_KEY, new StringBuilder().append(getServerPathDiagnostic()));
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(ALARM_ID_KEY, alarmId);
            jObject.put(USER_ID_KEY, userId);
        } catch (Exception e) {
            // A failed put is only recorded. The request is still sent.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET",
                url,
                jObject,
                true,
                AppHelpers.getApiKey(),
                userId,
                AppHelpers.concatStringInt(userId, alarmId),
                socialRequestPriorityHigh,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            // A null payload on success calls no listener at all.
                            if (msg.obj != null) {

                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    //Invalid response => call the error listener, user will see an error message
                                    listener.onResponseError(URL_KEY, (Integer) msg.obj);
                                } else {
                                    listener.onResponseSuccess(URL_KEY, String.valueOf(msg.obj));
                                }
                            }
                        } else {
                            //Invalid response => call the error listener, user will see an error message
                            listener.onResponseError(URL_KEY, HttpURLConnection.HTTP_INTERNAL_ERROR);
                        }
                    }
                });
    }

    /**
     * This method request the server for the alarm route list of the current connected user
     */
    public void getAlarmRouteHistory(final VolleyResponseListener listener, boolean shouldCleanCache) {

        final String URL_KEY = "alarmRoutesHistory";
        final String BIKE_ID_KEY = "bikeId";

        //Build the API request
        String url = AppHelpers.appendPath(mApp, URL_KEY, new StringBuilder().append(getServerPathDiagnostic()));

        // This key is the URL + "_" + the current user id, the same shape
        // invalidateAlarmRouteListCache uses. Removing it before the request forces a fresh list.
        if (shouldCleanCache) {
            VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(), AppHelpers.newBuilderPair(url, "_").append(UserSingleton.get().getUser().getUserId()).toString());
        }

        JSONObject jObject = new JSONObject();
        try {
            jObject.put(BIKE_ID_KEY, UserSingleton.get().getCurrentBike().getId());

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    url,
                    jObject,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                if (msg.obj != null) {

                                    if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                        //Invalid response => call the error listener, user will see an error message
                                        listener.onResponseError(URL_KEY, (Integer) msg.obj);
                                    } else {
                                        listener.onResponseSuccess(URL_KEY, String.valueOf(msg.obj));
                                    }
                                } else {
                                    // A null payload is a success with an empty body, unlike
                                    // getAlarmRouteDetail, which then calls no listener.
                                    listener.onResponseSuccess(URL_KEY, "");
                                }
                            } else {
                                //Invalid response => call the error listener, user will see an error message
                                listener.onResponseError(URL_KEY, HttpURLConnection.HTTP_INTERNAL_ERROR);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception, including one thrown while getting the current bike, skips the
            // request and is reported to the listener as 500.
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResponseError(URL_KEY, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }

    /**
     * This method invalidates the alarm route list cache
     */
    public void invalidateAlarmRouteListCache() {
        // This key must match the one the history request is cached under: diagnostic path +
        // "alarmRoutesHistory" path + "_" + current user id.
        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(),
                getServerPathDiagnostic()
                        + mApp.getPath("alarmRoutesHistory")
                        + "_"
                        + UserSingleton.get().getUser().getUserId());
    }

    /**
     * This method will send to the server the command to change the current security configuration for the bike
     *
     * @param request  the SetSecuritySettingsRequest object with all the configuration to be saved
     * @param listener the object implementing the listener to get the callback response of the request
     */
    public void setSecuritySettings(SetSecuritySettingsRequest request, final VolleyResponseListener listener) {
        //Build the API string
        String urlString = AppHelpers.appendPath(mApp, "securitySetSettings", new StringBuilder().append(getServerPath()));

        //Convert the request object to JSON
        Gson gson = new Gson();
        try {
            // Gson turns the request into a JSON string, which is then parsed into the JSONObject
            // that sendVolleyRequest takes. The request's field names become the JSON keys.
            JSONObject jsonRequest = new JSONObject(gson.toJson(request, SetSecuritySettingsRequest.class));

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST", urlString, jsonRequest, true, UserSingleton.get().getUser().getApiKey(), UserSingleton.get().getUser().getUserId(), request.getUserId(), socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == 0) {
                        if (msg.obj != null) {
                            // Only a payload recognised as an error stops here. A null payload
                            // counts as success.
                            if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                //Invalid response => call the error listener, user will see an error message
                                listener.onResponseError("securitySetSettings", (Integer) msg.obj);
                                return;
                            }
                        }

                        //Settings saved on server, the cached settings are removed
                        String securityGetSettingsUrl = AppHelpers.appendPath(mApp, "securityGetSettings", new StringBuilder().append(getServerPath()));
                        // getSecuritySettings caches under its URL + "_" + userId, both built from
                        // getServerPath. Removing that key here makes the next read fetch the
                        // values just saved. It only runs on success, because the error path
                        // returns first.
                        VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(), AppHelpers.newBuilderPair(securityGetSettingsUrl, "_").append(request.getUserId()).toString());

                        // With a null payload, String.valueOf on the Object gives the text "null",
                        // not an empty string.
                        listener.onResponseSuccess("securitySetSettings", String.valueOf(msg.obj));
                    } else {
                        //Invalid response => call the error listener, user will see an error message
                        listener.onResponseError("securitySetSettings", HttpURLConnection.HTTP_INTERNAL_ERROR);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will request to the server the current location reported from the bike
     */
    public void getLocationAndStatus(final String userId, final VolleyResponseListener theListener) {
        // A null userId returns without sending anything and without calling the listener.
        if (userId == null) return;

        //Response key of the request
        final String LOCATION_AND_STATUS_URL = "securityGetLocationAndStatus";

        //Build the API request
        String url = AppHelpers.appendPath(mApp, "securityGetLocationAndStatus", new StringBuilder().append(getServerPathDiagnostic()));

        //Holder of the listener, cleared once the call is done
        final VolleyResponseListener[] listener = {theListener};

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("tracked", true);
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    url,
                    jObject,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    userId,
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                // Nothing is delivered when the payload is null or the holder was
                                // already cleared.
                                if (msg.obj != null && listener[0] != null) {

                                    if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                        //Invalid response => call the error listener, user will see an error message
                                        listener[0].onResponseError(LOCATION_AND_STATUS_URL, (Integer) msg.obj);
                                    } else {
                                        listener[0].onResponseSuccess(LOCATION_AND_STATUS_URL, String.valueOf(msg.obj));
                                    }
                                }
                            } else {
                                //Invalid response => call the error listener, user will see an error message
                                theListener.onResponseError(LOCATION_AND_STATUS_URL, HttpURLConnection.HTTP_INTERNAL_ERROR);
                            }

                            //Remove the temporal listener reference
                            listener[0] = null;
                        }
                    });
        } catch (JSONException e) {
            // On a JSON failure no request is sent and no listener is called.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * This method will update the latest bike status in the server
     *  @param isSecurityEnabled (not required) The new antitheft status of the bike
     * @param isSecurityActive  (not required) The new antitheft alarm of the bike
     * @param theDate           (not required) Whe date of the last bike activity
     * @param theToken          The unique token code of a tracker device
     * @param securityType      The type of the antitheft status update received from the device
     * @param antitheftListener (not required) The object implementing the listener to get the callback response of the request
     */
    public void updateAntitheftStatus(boolean isSecurityEnabled, boolean isSecurityActive, Double bikeLatitude, Double bikeLongitude, Long theDate, String theToken, String tracerId, Integer securityType, UpdateAntitheftStatusListener antitheftListener) {
        // The primitive booleans are boxed, so this overload always sends both antitheftStatus and
        // alarmStatus. It never sends crashStatus.
        updateAntitheftStatus(isSecurityEnabled, isSecurityActive, bikeLatitude, bikeLongitude, theDate, theToken, tracerId, securityType, antitheftListener, null);
    }

    public void updateAntitheftStatus(final Boolean isSecurityEnabled,
                       final Boolean isSecurityActive,
                       final Double bikeLatitude,
                       final Double bikeLongitude,
                       final Long theDate,
                       final String token,
                       final String tracerId,
                       final Integer securityType,
                       final UpdateAntitheftStatusListener antitheftListener,
                       final CrashCommunicationStatus crashStatus) {
        final String URL_KEY = "trackerUpdateAntitheftStatus";

        //Build the API request
        String url = "";
        if (token != null) {
            url = AppHelpers.appendPath(mApp, URL_KEY, new StringBuilder().append(getServerPathDiagnostic()));
        }
        JSONObject jObject = new JSONObject();
        try {
            // Each optional value is only added when it is non-null, so a null argument sends no
            // key instead of a JSON null.
            if (isSecurityEnabled != null) {
                jObject.put("antitheftStatus", isSecurityEnabled);
            }
            if (isSecurityActive != null) {
                jObject.put("alarmStatus", isSecurityActive);
            }
            if (bikeLatitude != null) {
                jObject.put("latitude", bikeLatitude);
            }
            if (bikeLongitude != null) {
                jObject.put("longitude", bikeLongitude);
            }
            if (theDate != null) {
                jObject.put("timestamp", theDate);
            }
            // For a null value, org.json's put removes the key, so a null tracerId sends no "sn"
            // field.
            jObject.put("sn", tracerId);
            // Types 0 and -1 are treated as "no type" and left out. The crash calls pass 5, so
            // their requests always carry "type": 5.
            if (securityType != null && !securityType.equals(0) && !securityType.equals(-1)) {
                jObject.put("type", securityType);
            }
            if (crashStatus != null) {
                // org.json writes an enum through toString, so the server receives the constant's
                // name, for example "CONFIRM_CRASH".
                jObject.put("crashStatus", crashStatus);
            }
        } catch (Exception e) {
            // A failure here is only recorded. The request is still sent with the fields added so
            // far.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        HashMap<String, String> params = new HashMap<>();
        // The token is sent as a request parameter, trimmed and upper-cased; for example, " ab12 "
        // is sent as "AB12".
        if (token == null) {
            // With no token the URL stays empty and nothing is sent; the listener gets the error.
            if (antitheftListener != null) {
                antitheftListener.onUpdateAntitheftResponseError(URL_KEY, HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
            return;
        }
        params.put("token", token.trim().toUpperCase());

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST",
                url,
                jObject,
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                AppHelpers.getUserId(),
                socialRequestPriorityHigh,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            if (msg.obj != null) {
                                if (antitheftListener != null) {
                                    // With a payload, the location and status cache is only
                                    // dropped when a listener is given. With no listener, a
                                    // payload reply changes nothing.
                                    if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                        //Invalid response => call the error listener, user will see an error message
                                        antitheftListener.onUpdateAntitheftResponseError(URL_KEY, (Integer) msg.obj);
                                    } else {//Invalidate getLocationAndStatusCache
                                        removeGetLocationAndStatusCache();

                                        antitheftListener.onUpdateAntitheftResponseSuccess(URL_KEY);
                                    }
                                }
                            } else {
                                //Invalidate getLocationAndStatusCache
                                removeGetLocationAndStatusCache();
                                if (antitheftListener != null) {
                                    antitheftListener.onUpdateAntitheftResponseSuccess(URL_KEY);
                                }
                            }
                        } else {
                            //TODO= How to handle the error?
                            if (antitheftListener != null) {
                                //Invalid response => call the error listener, user will see an error message
                                antitheftListener.onUpdateAntitheftResponseError(URL_KEY, HttpURLConnection.HTTP_INTERNAL_ERROR);
                            }
                        }
                    }
                }, params);
    }

    /**
     * Unlike the confirm and cancel calls, this runs updateAntitheftStatus on the caller's thread,
     * so that thread must already have a Looper. It sends antitheft off, alarm on, type 5 and
     * START_CRASH_ENABLED, and no timestamp.
     */
    public void setCrashOn(String tracerId, Double bikeLatitude, Double bikeLongitude, String token) {
        updateAntitheftStatus(false, true, bikeLatitude, bikeLongitude, null, token, tracerId, 5, (UpdateAntitheftStatusListener) null, SecurityLogic.CrashCommunicationStatus.START_CRASH_ENABLED);
    }

    public void setCrashConfirm(String tracerId, String token) {
        // updateAntitheftStatus creates its reply Handler with the no-argument constructor, which
        // throws when the calling thread has no Looper. Posting to the main looper lets this
        // method be called from any thread, and the response is then handled on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(() -> {
            // Every status, position and date argument is null, so the body holds only "sn",
            // "type": 5 and crashStatus.
            updateAntitheftStatus(null, null, null, null, null, token, tracerId, 5, (UpdateAntitheftStatusListener) null, SecurityLogic.CrashCommunicationStatus.CONFIRM_CRASH);
        });
    }

    public void setCrashCancel(String tracerId, String token) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(() -> {
            updateAntitheftStatus(null, null, null, null, null, token, tracerId, 5, (UpdateAntitheftStatusListener) null, SecurityLogic.CrashCommunicationStatus.RESET_CRASH);
        });
    }

   /*
    ----------------------------------------------------------------------------------
    ---------------------------------- Cache Methods ---------------------------------
    ----------------------------------------------------------------------------------
     */

    /**
     * This method removes the current location and status cache
     */
    public void removeGetLocationAndStatusCache() {
        //Invalidate getLocationAndStatusCache
        VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(),
                getServerPathDiagnostic()
                        + mApp.getPath("securityGetLocationAndStatus")
                        + "_"
                        + UserSingleton.get().getUser().getUserId());
    }

    /**
     * This method will request to the server the current security bigbike configuration (stored in the server)
     *  @param userId             The userId to process the request for
     * @param listener           The object implementing the listener to get the callback response of the request
     */
    public void getSecuritySettings(String userId, final VolleyResponseListener listener) {
        //Build the API string
        String urlString = AppHelpers.appendPath(mApp, "securityGetSettings", new StringBuilder().append(BaseLogic.getServerPath()));

        //Build the get security settings request
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", userId);
        } catch (JSONException e) {
            // A failed put is only recorded. The request is still sent without "userId".
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // This uses getServerPath, not the diagnostic path, so the cache key matches the one
        // setSecuritySettings removes.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET", urlString, jsonRequest, true, AppHelpers.getApiKey(), AppHelpers.getUserId(), userId, socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // A null payload on success calls no listener.
                    if (msg.obj != null) {
                        if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                            //Invalid response => call the error listener, user will see an error message
                            listener.onResponseError("securityGetSettings", (Integer) msg.obj);
                        } else {
                            //Process the settings
                            listener.onResponseSuccess("securityGetSettings", String.valueOf(msg.obj));
                        }
                    }
                } else {
                    //Invalid response => call the error listener, user will see an error message
                    listener.onResponseError("securityGetSettings", HttpURLConnection.HTTP_INTERNAL_ERROR);
                }
            }
        });
    }

}
