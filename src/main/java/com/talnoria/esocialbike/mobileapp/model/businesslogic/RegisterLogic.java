/*
 * Registers a new account by posting the user's details to the user_register endpoint, then stores
 * the returned id and API key as the current user. register builds the request and interprets the
 * reply. Once a body arrives, handleRegistrationResponse does the local setup: it updates
 * UserSingleton, saves login info through UserDAO and reports the user to Crashlytics. Results
 * reach the caller as onResponseSuccess with "0" when the account already exists or "1" when it
 * was created, or as onResponseError with a status code.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.RegisterESocialBikeRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.RegisterESocialBikeResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.gson.Gson;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLogic extends BaseLogic {

	/**
	 * Registration type tags stored as the login type; register always passes EB_REGISTRATION.
	 */
	public static final String EB_REGISTRATION = "eb";
	public static final String FB_REGISTRATION = "fb";
	
	/**
	 * Success payload sent as text when the server answers 412.
	 */
	public static final int USER_EXISTS = 0;
	
	public void register(String email, String password, String name, String surname, Double height, Double weight, boolean isMetric, final VolleyResponseListener listener) {
		
		String url = getServerPath();
		url = url + ApplicationSingleton.getApplication().getPath("user_register");
		
		// Language comes from the device locale and app from the lowercased app name; the policy
		// flag is always set to true.
		RegisterESocialBikeRequest registerBuilder = new RegisterESocialBikeRequest();
		registerBuilder.setEmail(email);
		registerBuilder.setPassword(password);
		registerBuilder.setLanguage(Locale.getDefault().getLanguage());
		registerBuilder.setApp(ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
		registerBuilder.setFirstname(name);
		registerBuilder.setSurname(surname);
		registerBuilder.setHeight(height);
		registerBuilder.setWeight(weight);
		registerBuilder.setIsMetric(isMetric);
		registerBuilder.setAcceptPolicy(true);
		
		// Gson serializes the DTO, and the string is parsed again into a JSONObject because
		// sendVolleyRequest takes that type. A parse failure is reported as 505 and nothing is
		// sent.
		String registerRequest = new Gson().toJson(registerBuilder, RegisterESocialBikeRequest.class);
		JSONObject jsonData = null;
		
		try {
			jsonData = new JSONObject(registerRequest);
		} catch (JSONException e) {
			AppHelpers.reportJsonError(e, listener, "user_register", 505);
			return;
		}
		
		// The call carries no API key or user id, since no account exists yet; the email goes
		// where other calls pass the user id.
		VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), 
				"POST", url, jsonData, false, null, null, email, socialRequestPriorityNormal, 
				ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 0) {
							if(msg.obj != null) {
								String statusCode = String.valueOf(msg.obj);
								// 500 and 503 pass through unchanged. 412 means the user exists.
								// All other client and server errors become 505.
								if(statusCode.equals(String.valueOf(500)) || statusCode.equals(String.valueOf(503))) {
									listener.onResponseError("user_register", Integer.valueOf(statusCode));
								} else if(statusCode.equals(String.valueOf(412))) {
									listener.onResponseSuccess("user_register", String.valueOf(USER_EXISTS));
								} else if(statusCode.matches("[45]\\d\\d")) {
									listener.onResponseError("user_register", 505);
								} else {
									String response = String.valueOf(msg.obj);
									handleRegistrationResponse(RegisterLogic.this, response, EB_REGISTRATION, password, email, listener);
								}
							}
						}
					}
				});
	}
	
	static void handleRegistrationResponse(RegisterLogic logic, String json, String registrationType, String password,
										   String email, VolleyResponseListener listener) {
		// The parsed id and API key become a new User, with the password and email kept from the
		// request.
		RegisterESocialBikeResponse response = (RegisterESocialBikeResponse) AppHelpers.parseJson(json, RegisterESocialBikeResponse.class);
		User user = new User(response.getId());
		user.setApiKey(response.getApiKey());
		user.setPassword(password);
		user.setEmail(email);
		UserSingleton.get().setUser(user);
		UserSingleton.get().setLoginType(registrationType);
		// Save info in phone
		UserDAO userDAO = new UserDAO();
		userDAO.setLoginInfo(user, registrationType);
		
		LoginLogic.get().reportUserToCrashlytics(user.getUserId(), user.getUsernameToShow(), user.getEmail());
		
		listener.onResponseSuccess("user_register", String.valueOf(1));
	}
	
}
