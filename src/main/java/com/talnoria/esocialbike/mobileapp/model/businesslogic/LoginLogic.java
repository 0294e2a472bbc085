/*
 * Sends the app's account requests to the server through VolleyRestHelper and turns each reply
 * into a callback: email and Facebook login, password reset, the two privacy policy fetches and
 * acceptance of the privacy version. Each public method builds a JSON body, either with Gson or by
 * hand, and sends it with a new Handler. That Handler looks only at messages whose what is 0 and
 * sorts the text of m.obj into server errors, ignored codes and a body to parse. Listener methods
 * report through VolleyResponseListener with a tag such as "user_login", while Handler methods
 * pass integer codes on to the caller's Handler. A successful login stores the user in
 * UserSingleton, in the database and in Crashlytics; later calls read the user's id from
 * UserSingleton, so a user object must be set there first.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Cache;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.PrivacyPolicyRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginESocialBikeResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginRegisterESocialBikeRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the LoginLogic in which all the different request that are being prepared are
 * executed.
 */
public class LoginLogic extends BaseLogic {
    /**
     * Created lazily by get() and then reused. Nothing here guards it against concurrent first
     * calls.
     */
    private static LoginLogic instance = null;

    /**
     * Property representing that the user exits.
     */
    public static final int USER_EXIST = 0;

    /**
     * Property representing that the user does not exists.
     */
    public static final int USER_NOT_EXISTS = 1;

    /**
     * Login type stored with the user after a Facebook login, both in UserSingleton and through
     * UserDAO.setLoginInfo.
     */
    public static final String FB_LOGIN = "fb";
    /**
     * Login type stored for an email and password login, passed by login() to handleLoginResponse.
     */
    public static final String EB_LOGIN = "eb";

    /**
     * Method to get the single instance of this class.
     *
     * @return single instance of this class.
     */
    public static LoginLogic get() {
        // The first call creates the instance and every later call returns that same object. No
        // constructor arguments are involved, so the instance holds no per-call state.
        if (instance == null) {
            instance = new LoginLogic();
        }
        return instance;
    }

    /**
     * This method is the one that handles the ESB server response: it stores the logged user
     * in the singleton and in the db and reports it to Crashlytics.
     */
    private static void handleLoginResponse(LoginLogic loginLogic, String jsonResponse, String loginType,
                                            String userPassword, VolleyResponseListener listener) {
        // AppHelpers.parseJson returns an Object that is cast to the response DTO. A
        // JsonSyntaxException from malformed text reaches the caller, and login() turns it into a
        // 503 error.
        LoginESocialBikeResponse response = (LoginESocialBikeResponse) AppHelpers.parseJson(jsonResponse, LoginESocialBikeResponse.class);
        // A reply that parses but carries no user object is treated as a failure. It reports the
        // server's own status code if one is present, and otherwise 503.
        if (response.getUser() != null) {
            // The password typed by the user is copied onto the user returned by the server, so
            // the stored login info includes it.
            response.getUser().setPassword(userPassword);
            // The API key comes in the outer response, not inside the user, so it is copied onto
            // the user before the user is stored. Later authenticated calls read it from
            // UserSingleton.
            response.getUser().setApiKey(response.getApiKey());
            // The user and login type are set in the in-memory singleton before being written
            // through UserDAO, so both hold the same user object.
            UserSingleton.get().setUser(response.getUser());
            UserSingleton.get().setLoginType(loginType);
            UserDAO userDAO = new UserDAO();
            userDAO.setLoginInfo(response.getUser(), loginType);
            // Tags later crash reports with this user's id, display name and email.
            loginLogic.reportUserToCrashlytics(response.getUser().getUserId(), response.getUser().getUsernameToShow(),
                    response.getUser().getEmail());
            // Success always reports USER_EXIST, so the value is "0". The 404 branch in login()
            // reports USER_NOT_EXISTS instead, so callers must check the value and not just the
            // success callback.
            listener.onResponseSuccess("user_login", String.valueOf(USER_EXIST));
        } else if (response.getStatusError() != null) {
            listener.onResponseError("user_login", response.getStatusError().getCode());
        } else {
            // Used when the body had neither a user nor a status error, so the listener still gets
            // exactly one callback.
            listener.onResponseError("user_login", 503);
        }
    }

    /**
     * Facebook variant of handleLoginResponse. It has no null check on the user, and it reports
     * whether the account already existed from the server's exists flag. It declares
     * JsonSyntaxException so that loginWithFacebook can catch parse failures and log the Facebook
     * session out.
     */
    private static void handleFacebookLoginResponse(LoginLogic loginLogic, String jsonResponse,
                                                    String loginType, VolleyResponseListener listener) throws JsonSyntaxException {
        LoginESocialBikeResponse response = (LoginESocialBikeResponse) AppHelpers.parseJson(jsonResponse, LoginESocialBikeResponse.class);
        // A Facebook login has no app password, so the stored password is cleared to null rather
        // than copied from the request.
        response.getUser().setPassword(null);
        response.getUser().setApiKey(response.getApiKey());
        UserSingleton.get().setUser(response.getUser());
        UserSingleton.get().setLoginType(loginType);
        UserDAO userDAO = new UserDAO();
        userDAO.setLoginInfo(response.getUser(), loginType);
        loginLogic.reportUserToCrashlytics(response.getUser().getUserId(), response.getUser().getUsernameToShow(),
                response.getUser().getEmail());
        // The value is "0" when response.isExists() is true and "1" otherwise, so the caller can
        // tell an existing account from a newly created one under the "user_loginFb" tag.
        listener.onResponseSuccess("user_loginFb", String.valueOf(response.isExists() ? USER_EXIST : USER_NOT_EXISTS));
    }

    /**
     * Package-private and called only from the two static response handlers. It sets the
     * Crashlytics user id and two custom keys, "email" and "username", which are overwritten on
     * every login.
     */
    void reportUserToCrashlytics(String userId, String userName, String userEmail) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
        FirebaseCrashlytics.getInstance().setCustomKey("email", userEmail);
        FirebaseCrashlytics.getInstance().setCustomKey("username", userName);
    }

    /* Server Methods */

    /**
     * This method retrieves the login privacy policy from the server.
     */
    public void getPrivacyPolicy(final VolleyResponseListener listener) {
        // The URL is the current server path plus the endpoint path that the application looks up
        // under the key "loginPrivacy_policy".
        String requestUrl = getServerPath() + ApplicationSingleton.getApplication().getPath("loginPrivacy_policy");

        PrivacyPolicyRequest privacyPolicyRequest = new PrivacyPolicyRequest();
        // Reads the logged user's id, so UserSingleton must already hold a user object; otherwise
        // this line throws before any request is sent.
        privacyPolicyRequest.setUserId(UserSingleton.get().getUser().getUserId());
        // Sends the device's default language code, so the server can return the policy text in
        // that language.
        privacyPolicyRequest.setLanguage(Locale.getDefault().getLanguage());

        // Gson turns the DTO into a string and org.json turns it back into a JSONObject, because
        // sendVolleyRequest takes a JSONObject. A JSONException from that step is reported to the
        // listener as 503.
        Gson gson = new Gson();
        String json = gson.toJson(privacyPolicyRequest, PrivacyPolicyRequest.class);
        try {
            JSONObject jsonObject = new JSONObject(json);

            // Unlike the login calls, this request passes true with the stored API key and user
            // id. The user id is passed twice, in the same places where login() passes null and
            // then the email.
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    requestUrl,
                    jsonObject,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    socialRequestPriorityLow,
                    ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message m) {
                            super.handleMessage(m);
                            String responseData;
                            // Only messages with what 0 are examined. Any other what value, or a
                            // null m.obj, produces no callback, so the listener may wait forever
                            // for those cases.
                            if (m.what == 0) {
                                if (m.obj != null) {
                                    responseData = String.valueOf(m.obj);
                                    // m.obj is compared as text against status codes. If it equals
                                    // "500", "503" or "504", that code is passed to the listener
                                    // as an error. For example, an object whose text is "503"
                                    // gives onResponseError("loginPrivacy_policy", 503).
                                    if (responseData.equals(String.valueOf(500)) ||
                                            responseData.equals(String.valueOf(503)) ||
                                            responseData.equals(String.valueOf(504))) {
                                        listener.onResponseError("loginPrivacy_policy",
                                                Integer.valueOf(responseData));
                                    } else if (responseData.equals(String.valueOf(404)) ||
                                            responseData.equals(String.valueOf(401)) ||
                                            responseData.equals(String.valueOf(405))) {
                                        // these responses are ignored
                                    } else {
                                        // Any other text is taken as the response body.
                                        // JSONDeserializer extracts the policy string from it, and
                                        // that string is passed on as the success value.
                                        String privacyPolicy = JSONDeserializer.getPrivacyPolicy(responseData);
                                        listener.onResponseSuccess("loginPrivacy_policy", privacyPolicy);
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            // Passes the JSON conversion failure to AppHelpers with the request tag and 503, so
            // the listener is still notified through the shared error path.
            AppHelpers.reportJsonError(e, listener, "loginPrivacy_policy", 503);
        }

    }

    /**
     * This method retrieves the login privacy policy settings from the server.
     */
    public void getPrivacyPolicySettings(final VolleyResponseListener listener) {
        // Fetches the policy settings without a logged user, so this request carries no user id,
        // API key or user-based auth.
        String requestUrl = getServerPath() + ApplicationSingleton.getApplication().getPath("loginGet_privacy_policy");

        PrivacyPolicyRequest privacyPolicyRequest = new PrivacyPolicyRequest();
        // The app is identified by its app_name resource in lower case, the same value the login
        // and password requests send.
        privacyPolicyRequest.setApp(ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
        privacyPolicyRequest.setLanguage(Locale.getDefault().getLanguage());

        Gson gson = new Gson();
        String json = gson.toJson(privacyPolicyRequest, PrivacyPolicyRequest.class);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Sent with false and null credentials. Where the authenticated call passes the user
            // id, this one passes the request language.
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    requestUrl,
                    jsonObject, false,
                    null,
                    null,
                    privacyPolicyRequest.getLanguage(),
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message m) {
                            super.handleMessage(m);
                            String responseData;
                            if (m.what == 0) {
                                if (m.obj != null) {
                                    responseData = String.valueOf(m.obj);
                                    if (responseData.equals(String.valueOf(500)) ||
                                            responseData.equals(String.valueOf(503)) ||
                                            responseData.equals(String.valueOf(504))) {
                                        // Same error grouping as getPrivacyPolicy: 500, 503 and
                                        // 504 reach the listener as errors, while 404, 401 and 405
                                        // produce no callback.
                                        listener.onResponseError("loginGet_privacy_policy", Integer.valueOf(responseData));
                                    } else if (responseData.equals(String.valueOf(404)) ||
                                            responseData.equals(String.valueOf(401)) ||
                                            responseData.equals(String.valueOf(405))) {
                                        // these responses are ignored
                                    } else {
                                        // Uses the same JSONDeserializer.getPrivacyPolicy
                                        // extraction as getPrivacyPolicy, but reports under its
                                        // own tag so one listener can tell the two replies apart.
                                        String privacyPolicy = JSONDeserializer.getPrivacyPolicy(responseData);
                                        listener.onResponseSuccess("loginGet_privacy_policy", privacyPolicy);
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "loginGet_privacy_policy", 503);
        }
    }

    /**
     * Logs in with email and password. It picks the server, posts the credentials, and on success
     * stores the user through handleLoginResponse. Every outcome except the ignored ones and
     * non-zero messages ends in exactly one listener callback tagged "user_login".
     */
    public void login(String email, final String password, final VolleyResponseListener listener) {
        // The server path is chosen before the URL is built on the next lines, and it stays set
        // for later calls. One fixed demo email, compared without regard to case, switches to the
        // demo server; any other email, or null, resets to the normal server.
        if (email != null && email.equalsIgnoreCase("demo@sample.example")) {
            ApplicationSingleton.getApplication().setServerPathForDemo();
        } else {
            ApplicationSingleton.getApplication().setServerPath();
        }
        // Must come after the server path is set above, or the request would go to whichever
        // server the previous login chose.
        String requestUrl = BaseLogic.getServerPath() + ApplicationSingleton.getApplication().getPath("user_login");
        LoginRegisterESocialBikeRequest loginRequest = new LoginRegisterESocialBikeRequest();
        loginRequest.setEmail(email);
        loginRequest.setPassword(password);
        // The app name in lower case tells the server which app the account belongs to.
        loginRequest.setApp(ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());

        Gson gson = new Gson();
        // Plain Gson serializes every field of the login request, unlike loginWithFacebook, which
        // keeps only fields marked with Expose.
        String json = gson.toJson(loginRequest, LoginRegisterESocialBikeRequest.class);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Sent without auth (false and nulls) because no API key exists yet. The email is
            // passed where authenticated calls pass the user id.
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    requestUrl,
                    jsonObject,
                    false,
                    null,
                    null,
                    email,
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message m) {
                            super.handleMessage(m);
                            String responseData;
                            if (m.what == 0) {
                                if (m.obj != null) {
                                    responseData = String.valueOf(m.obj);
                                    if (responseData.equals(String.valueOf(500)) ||
                                            responseData.equals(String.valueOf(503)) ||
                                            responseData.equals(String.valueOf(504))) {
                                        // 500, 503 and 504 are passed to the listener as the same
                                        // numeric error code.
                                        listener.onResponseError("user_login", Integer.valueOf(responseData));
                                    } else if (responseData.equals(String.valueOf(404))) {
                                        // A 404 is not an error here. It is reported as success
                                        // with USER_NOT_EXISTS, "1", so the UI can treat the email
                                        // as unknown.
                                        listener.onResponseSuccess("user_login", String.valueOf(USER_NOT_EXISTS));
                                    } else if (responseData.equals(String.valueOf(403)) ||
                                            responseData.equals(String.valueOf(412))) {
                                        // 403 and 412 are passed to the listener unchanged as
                                        // error codes, so the caller can tell them apart from
                                        // server failures.
                                        listener.onResponseError("user_login", Integer.parseInt(responseData));
                                    } else if (responseData.equals(String.valueOf(404)) ||
                                            responseData.equals(String.valueOf(401)) ||
                                            responseData.equals(String.valueOf(400)) ||
                                            responseData.equals(String.valueOf(405))) {
                                        // 401, 400 and 405 all fall back to a generic 503 error,
                                        // so the caller sees them the same way as a server outage.
                                        listener.onResponseError("user_login", 503);
                                    } else {
                                        String jsonResponse = String.valueOf(m.obj);
                                        try {
                                            // Anything else is taken as the login JSON. The typed
                                            // password is passed along so it can be stored with
                                            // the user, and the type is EB_LOGIN.
                                            handleLoginResponse(LoginLogic.this, jsonResponse, EB_LOGIN, password, listener);
                                        } catch (JsonSyntaxException jse) {
                                            // A body that is not valid JSON is reported as 503
                                            // rather than allowed to escape the Handler.
                                            listener.onResponseError("user_login", 503);
                                        }
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "user_login", 503);
        }
    }

    /**
     * Logs in with a Facebook identity. The flow matches login(), but there is no server switch
     * and errors also end the Facebook session. The success value tells a new account from an
     * existing one.
     */
    public void loginWithFacebook(LoginFacebookRequest request, final VolleyResponseListener listener) {
        String requestUrl = BaseLogic.getServerPath() + ApplicationSingleton.getApplication().getPath("user_loginFb");

        // Only fields marked with Gson's Expose annotation go into the body; any other field of
        // the request object is left out.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(request, LoginFacebookRequest.class);
        try {
            JSONObject jsonObject = new JSONObject(json);

            // Unauthenticated like login(). The Facebook id is passed in the slot where login()
            // passes the email.
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    requestUrl,
                    jsonObject,
                    false,
                    null,
                    null,
                    request.getFbId(),
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message m) {
                            super.handleMessage(m);
                            String responseData;
                            if (m.what == 0) {
                                if (m.obj != null) {
                                    responseData = String.valueOf(m.obj);
                                    // Unlike the other methods, 400 is grouped with the server
                                    // errors here, so a bad request is reported to the listener
                                    // with code 400.
                                    if (responseData.equals(String.valueOf(500))
                                            || responseData.equals(String.valueOf(503))
                                            || responseData.equals(String.valueOf(400))
                                            || responseData.equals(String.valueOf(504))) {
                                        listener.onResponseError("user_loginFb", Integer.valueOf(responseData));
                                        // The error is reported first, and then the Facebook
                                        // session is logged out so the next attempt starts without
                                        // the old session.
                                        FacebookManager.getInstance().logOut();
                                    } else if (responseData.equals(String.valueOf(404)) ||
                                            responseData.equals(String.valueOf(401)) ||
                                            responseData.equals(String.valueOf(405))) {
                                        // these responses are ignored
                                    } else {
                                        String jsonResponse = String.valueOf(m.obj);
                                        try {
                                            // Parses the reply and stores the user with FB_LOGIN.
                                            // The listener gets "0" or "1" depending on whether
                                            // the account already existed.
                                            handleFacebookLoginResponse(LoginLogic.this, jsonResponse, FB_LOGIN, listener);
                                        } catch (JsonSyntaxException jse) {
                                            // A reply that cannot be parsed gives 503 and also
                                            // ends the Facebook session, the same as the server
                                            // error branch.
                                            listener.onResponseError("user_loginFb", 503);
                                            FacebookManager.getInstance().logOut();
                                        }
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "user_loginFb", 503);
        }

    }

    /**
     * Asks the server to start password recovery for an email. Results go to the caller's Handler
     * as message codes rather than to a listener: 2 for 500 or 504, 503 for 503, and what 0 with
     * the reply object for anything not ignored.
     */
    public void passwordRequest(String email, final Handler handler) {
        // The URL is built by AppHelpers.appendPath from the server path and the endpoint key
        // "userRequestPassword".
        String requestUrl = AppHelpers.appendPath(mApp, "userRequestPassword", new StringBuilder().append(getServerPath())).toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("app", ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
        } catch (JSONException e) {
            // A failed put is only recorded in Crashlytics. The request is still sent on the next
            // line, possibly with an incomplete body.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Sent as GET with a JSON body and no auth. The email is passed where authenticated calls
        // pass the user id.
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET",
                requestUrl,
                jsonObject,
                false, null,
                null,
                email,
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        super.handleMessage(m);
                        String responseData;
                        if (m.what == 0) {
                            if (m.obj != null) {
                                responseData = String.valueOf(m.obj);
                                if (responseData.equals(String.valueOf(500)) ||
                                        responseData.equals(String.valueOf(504))) {
                                    // 500 and 504 collapse into message 2, so the caller cannot
                                    // tell them apart. 503 gets its own message below.
                                    handler.sendEmptyMessage(2);
                                } else if (responseData.equals(String.valueOf(503))) {
                                    handler.sendEmptyMessage(503);
                                } else if (responseData.equals(String.valueOf(404)) ||
                                        responseData.equals(String.valueOf(401)) ||
                                        responseData.equals(String.valueOf(405))) {
                                    // these responses are ignored
                                } else {
                                    // The reply object is passed on unchanged as the obj of
                                    // message 0, so the caller parses it. This branch also
                                    // receives any status text not listed above.
                                    handler.obtainMessage(0, m.obj).sendToTarget();
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Records on the server that the logged user accepted the current privacy policy version. On
     * success it sends message 3 to the caller's Handler and clears cached replies for every path
     * listed under the reader key "updatePrivacyVersion.toInvalidate", so those screens reload
     * fresh data.
     */
    public void updatePrivacyPolicyVersion(final Handler handler) {
        String requestUrl = AppHelpers.appendPath(mApp, "loginUpdate_privacy_version", new StringBuilder().append(getServerPath())).toString();
        JSONObject jsonObject = new JSONObject();
        try {
            // Needs a user object in UserSingleton. A failed put is only recorded in Crashlytics,
            // and the request is still sent.
            jsonObject.put("userId", UserSingleton.get().getUser().getUserId());
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Authenticated POST. The API key and user id come from AppHelpers here, not from
        // UserSingleton as in getPrivacyPolicy.
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "POST",
                requestUrl,
                jsonObject, true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                AppHelpers.getUserId(),
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        super.handleMessage(m);
                        String responseData;
                        if (m.what == 0) {
                            if (m.obj != null) {
                                responseData = String.valueOf(m.obj);
                                if (responseData.equals(String.valueOf(500)) ||
                                        responseData.equals(String.valueOf(504))) {
                                    // Error codes for the caller's Handler match passwordRequest:
                                    // 2 for 500 or 504 and 503 for 503. 404, 401 and 405 produce
                                    // no message.
                                    handler.sendEmptyMessage(2);
                                } else if (responseData.equals(String.valueOf(503))) {
                                    handler.sendEmptyMessage(503);
                                } else if (responseData.equals(String.valueOf(404)) ||
                                        responseData.equals(String.valueOf(401)) ||
                                        responseData.equals(String.valueOf(405))) {
                                    // these responses are ignored
                                } else {
                                    // Message 3 is sent before the cache is cleared, so the caller
                                    // may act on success while entries are still being
                                    // invalidated.
                                    handler.sendEmptyMessage(3);
                                    //Invalidate cache
                                    for (String requestToInvalidate : mApp.getReader().getArrayFromKey("updatePrivacyVersion.toInvalidate")) {
                                        // The checks go in order and use substring matching, so a
                                        // path is handled by the first branch whose text it
                                        // contains. A path containing both "explore" and
                                        // "routes/list" takes the explore branch.
                                        if (requestToInvalidate.contains("explore")) {
                                            Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                            // Explore replies are cached per page with keys ending
                                            // in "_" plus a page number from 1. Pages are cleared
                                            // in order and the loop stops at the first missing
                                            // one, so the cap is 99 pages. For example, with pages
                                            // 1 and 2 cached and page 3 absent, keys 1 and 2 are
                                            // cleared and the loop ends.
                                            for (int i = 1; i < 100; i++) {
                                                String cacheKey = BaseLogic.getServerPath() + requestToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                                if (cache.get(cacheKey) != null) {
                                                    VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), cacheKey);
                                                } else {
                                                    // Stopping at the first gap means a page cached
                                                    // after a missing one, such as page 4 when page 3 is
                                                    // absent, is left in the cache.
                                                    break;
                                                }
                                            }
                                        } else if (requestToInvalidate.contains("routes/list")) {
                                            // Only the route list keyed to the current month is
                                            // cleared. The key ends with the value of
                                            // DateHelper.firstDayOfMonth for the current month and
                                            // year, so lists cached for other months remain.
                                            int currentMonth = DateHelper.currentMonthAsInt();
                                            int currentYear = DateHelper.currentYear();
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), BaseLogic.getServerPath() + requestToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear)));

                                        } else if (requestToInvalidate.contains("bike/details")) {
                                            // The argument to cacheDao.getContentIdAndUserId
                                            // selects which cached content is looked up; this
                                            // branch uses 3, achievements use 1 and route details
                                            // use 2. Element 1 of the result goes into the key,
                                            // followed by "_", and element 0 is passed to
                                            // AppHelpers.appendAndInvalidateCache.
                                            int[] contentIdAndUserIdParams = cacheDao.getContentIdAndUserId(3);
                                            VolleyRestHelper restHelper = VolleyRestHelper.getInstance();
                                            Context context = ApplicationSingleton.getApplication().getContext();
                                            StringBuilder cacheKeyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(cacheKeyBuilder, requestToInvalidate, "_");
                                            // The builder already holds the server path, the
                                            // request path and "_". Appending element 1 and "_"
                                            // gives the key prefix that appendAndInvalidateCache
                                            // completes using element 0.
                                            AppHelpers.appendAndInvalidateCache(cacheKeyBuilder.append(contentIdAndUserIdParams[1]).append("_"), contentIdAndUserIdParams[0], restHelper, context);
                                        } else if (requestToInvalidate.contains("achievements/details")) {
                                            // Same key building as the bike branch, but the lookup
                                            // uses argument 1 for achievement details.
                                            int[] contentIdAndUserIdParams = cacheDao.getContentIdAndUserId(1);
                                            VolleyRestHelper restHelper = VolleyRestHelper.getInstance();
                                            Context context = ApplicationSingleton.getApplication().getContext();
                                            StringBuilder cacheKeyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(cacheKeyBuilder, requestToInvalidate, "_");
                                            AppHelpers.appendAndInvalidateCache(cacheKeyBuilder.append(contentIdAndUserIdParams[1]).append("_"), contentIdAndUserIdParams[0], restHelper, context);

                                        } else if (requestToInvalidate.contains("routes/details")) {
                                            // Same key building as the bike branch, but the lookup
                                            // uses argument 2 for route details.
                                            int[] contentIdAndUserIdParams = cacheDao.getContentIdAndUserId(2);
                                            VolleyRestHelper restHelper = VolleyRestHelper.getInstance();
                                            Context context = ApplicationSingleton.getApplication().getContext();
                                            StringBuilder cacheKeyBuilder = new StringBuilder();
                                            AppHelpers.appendServerPathAndTwo(cacheKeyBuilder, requestToInvalidate, "_");
                                            AppHelpers.appendAndInvalidateCache(cacheKeyBuilder.append(contentIdAndUserIdParams[1]).append("_"), contentIdAndUserIdParams[0], restHelper, context);
                                        } else {
                                            // Any other path is cached once per user. Its key is
                                            // the server path, the request path, "_" and the user
                                            // id, with no page or date suffix.
                                            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), BaseLogic.getServerPath() + requestToInvalidate + "_" + UserSingleton.get().getUser().getUserId());
                                        }
                                    }
                                }
                            } else {
                                // When the message has no object, this branch runs the same
                                // success steps as a body that is not an error code: message 3,
                                // then the same cache clearing. Any change to one copy of the
                                // clearing must be made to the other.
                                handler.sendEmptyMessage(3);
                                //Invalidate cache
                                for (String requestToInvalidate : mApp.getReader().getArrayFromKey("updatePrivacyVersion.toInvalidate")) {
                                    // Same explore page loop as in the branch above: pages from 1
                                    // are cleared until the first page that is not cached.
                                    if (requestToInvalidate.contains("explore")) {
                                        Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                                        for (int i = 1; i < 100; i++) {
                                            String cacheKey = BaseLogic.getServerPath() + requestToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                            if (cache.get(cacheKey) != null) {
                                                VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), cacheKey);
                                            } else {
                                                break;
                                            }
                                        }
                                    } else if (requestToInvalidate.contains("routes/list")) {
                                        int currentMonth = DateHelper.currentMonthAsInt();
                                        int currentYear = DateHelper.currentYear();
                                        // Clears the current month's route list key, built the
                                        // same way as in the branch above.
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), BaseLogic.getServerPath() + requestToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear)));
                                    } else if (requestToInvalidate.contains("bike/details")) {
                                        // Same bike details key building as above, using argument
                                        // 3 for the lookup.
                                        int[] contentIdAndUserIdParams = cacheDao.getContentIdAndUserId(3);
                                        VolleyRestHelper restHelper = VolleyRestHelper.getInstance();
                                        Context context = ApplicationSingleton.getApplication().getContext();
                                        StringBuilder cacheKeyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(cacheKeyBuilder, requestToInvalidate, "_");
                                        AppHelpers.appendAndInvalidateCache(cacheKeyBuilder.append(contentIdAndUserIdParams[1]).append("_"), contentIdAndUserIdParams[0], restHelper, context);
                                    } else if (requestToInvalidate.contains("achievements/details")) {
                                        // Same achievement details key building as above, using
                                        // argument 1 for the lookup.
                                        int[] contentIdAndUserIdParams = cacheDao.getContentIdAndUserId(1);
                                        VolleyRestHelper restHelper = VolleyRestHelper.getInstance();
                                        Context context = ApplicationSingleton.getApplication().getContext();
                                        StringBuilder cacheKeyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(cacheKeyBuilder, requestToInvalidate, "_");
                                        AppHelpers.appendAndInvalidateCache(cacheKeyBuilder.append(contentIdAndUserIdParams[1]).append("_"), contentIdAndUserIdParams[0], restHelper, context);
                                    } else if (requestToInvalidate.contains("routes/details")) {
                                        // Same route details key building as above, using argument
                                        // 2 for the lookup.
                                        int[] contentIdAndUserIdParams = cacheDao.getContentIdAndUserId(2);
                                        VolleyRestHelper restHelper = VolleyRestHelper.getInstance();
                                        Context context = ApplicationSingleton.getApplication().getContext();
                                        StringBuilder cacheKeyBuilder = new StringBuilder();
                                        AppHelpers.appendServerPathAndTwo(cacheKeyBuilder, requestToInvalidate, "_");
                                        AppHelpers.appendAndInvalidateCache(cacheKeyBuilder.append(contentIdAndUserIdParams[1]).append("_"), contentIdAndUserIdParams[0], restHelper, context);
                                    } else {
                                        // Fallback per-user key, built the same way as in the
                                        // branch above.
                                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), BaseLogic.getServerPath() + requestToInvalidate + "_" + UserSingleton.get().getUser().getUserId());
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }
}
