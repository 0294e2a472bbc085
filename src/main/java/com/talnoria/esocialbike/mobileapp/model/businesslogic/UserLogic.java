/*
 * Sends the user-account REST requests through VolleyRestHelper: profile image upload, fetch and
 * delete, the legacy image save, password change, push token, follow approval, and contact
 * verification. Each URL is the application's server path plus a path looked up by key. Every
 * request gets an anonymous Handler that reads only messages with what 0 and turns the message
 * object into a listener or handler callback. Most replies carry an HTTP status as text, which is
 * compared by string against status numbers. Many calls read the current user from UserSingleton,
 * and a display-name helper picks the first real name field.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginSaveImageRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.security.CryptingUtility;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogic extends BaseLogic {

	/**
	 * Requires a current user, because the user id is read for the params without a null check.
	 * The old profile URL is kept in the temporary slot and then cleared before upload. The file
	 * is sent as a multipart POST named "image.jpeg".
	 */
	public static void setImageProfile(File imageFile, String imagelink, VolleyResponseListener listener) {

		// save old image path, if set
		if (UserSingleton.get().getUser() != null) {
			UserSingleton.get().getUser().setTemporaryOldProfileImage(UserSingleton.get().getUser().getUrlProfileImage());
			UserSingleton.get().getUser().setUrlProfileImage(null);
		}

		// A null file sends only the params; the link is optional.
		if (imageFile != null) {
			OSUtils.decodeFile(imageFile.getPath());
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("userId", UserSingleton.get().getUser().getUserId());

		// A null or empty link is left out, so the server receives only the user id.
		if (imagelink != null && !imagelink.isEmpty())
			params.put("imageLink", imagelink);

		final String path = ApplicationSingleton.getApplication().getPath("userSetImage");
		String url = ApplicationSingleton.getApplication().getServerPath() + path;
		VolleyRestHelper.getInstance().sendMultipartRequest(ApplicationSingleton.getApplication().getContext(),
				url,
				imageFile,
				params,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// delete the local file
						if (imageFile != null) {
							// The file is deleted on any reply, before what is checked, so it is
							// gone even when no callback follows.
							imageFile.delete();
						}
						if (msg.what == 0) {
							// Only a NetworkResponse reaches the listener: status 200 passes the
							// body as a String decoded in the platform charset, and any other
							// status is passed as the error code.
							if (msg.obj instanceof NetworkResponse) {
								final int status = ((NetworkResponse) msg.obj).statusCode;
								if (status == 200) {
									listener.onResponseSuccess(path, new String(((NetworkResponse) msg.obj).data));
								} else {
									listener.onResponseError(path, status);
								}
							}
						}
					}
				},
				"image.jpeg",
				true,
				AppHelpers.getUserId(),
				AppHelpers.getApiKey(),
				"POST");
	}

	/**
	 * Gets the profile image.
	 *
	 * @param userId   the user id
	 * @param listener the listener
	 */
	public static void getProfileImage(String userId, VolleyResponseListener listener) {
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("userId", userId);
		} catch (JSONException e) {
			// A failed put is only reported to Crashlytics, and the request is still sent.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		final String path = ApplicationSingleton.getApplication().getPath("userSetImage");
		String URL = ApplicationSingleton.getApplication().getServerPath() + path;
		// GET on the same "userSetImage" path that upload and delete use; the HTTP method selects
		// the action.
		VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
				"GET",
				URL,
				dataJson,
				true,
				AppHelpers.getApiKey(),
				AppHelpers.getUserId(),
				AppHelpers.getUserId(),
				socialRequestPriorityNormal,
				ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 0) {
							// String.valueOf turns a null object into the text "null", which falls
							// through to the success branch.
							final String obj = String.valueOf(msg.obj);
							if (obj.equals(String.valueOf(500))) {
								listener.onResponseError(path, 500);
							} else if (obj.equals(String.valueOf(503))) {
								listener.onResponseError(path, 503);
							} else if (obj.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
									|| obj.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))
									|| obj.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))
									|| obj.equals(String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST))) {
								// 404, 401, 405 and 400 are all reported as 505, so the listener
								// cannot tell them apart.
								listener.onResponseError(path, 505);
							} else {
								String result = String.valueOf(msg.obj);
								listener.onResponseSuccess(path, result);
							}
						}
					}
				});
	}

	/**
	 * Allows a user to clear the picture from the profile.
	 *
	 * @param listener the listener
	 */
	public static void removeImageProfile(VolleyResponseListener listener) {

		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("userId", UserSingleton.get().getUser().getUserId());
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		final String path = ApplicationSingleton.getApplication().getPath("userSetImage");
		String URL = ApplicationSingleton.getApplication().getServerPath() + path;
		// DELETE reply: a null object means success with an empty body, while any non-null object
		// is an error, 500 as itself and everything else as 503.
		VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
				"DELETE",
				URL,
				dataJson,
				true,
				AppHelpers.getApiKey(),
				AppHelpers.getUserId(),
				AppHelpers.getUserId(),
				socialRequestPriorityNormal,
				ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 0) {
							if (msg.obj != null) {
								// server errors are reported to the listener
								final String obj = String.valueOf(msg.obj);
								if (obj.equals(String.valueOf(500))) {
									listener.onResponseError(path, 500);
								} else {
									listener.onResponseError(path, 503);
								}
							} else {
								listener.onResponseSuccess(path, "");
							}
						}
					}
				});
	}

	/**
	 * Saves the user image.
	 *
	 * @param listener the listener
	 */
	@Deprecated
	public static void saveUserImage(String imageUrl, boolean isProfileImageSetByUser, VolleyResponseListener listener) {

		// The DTO is serialized with Gson and parsed back into a JSONObject, so a JSON failure
		// skips the request and goes to reportJsonError. Unlike the other calls, it is sent
		// without the api key and with false in the flag the other calls set to true.
		String url = getServerPath() + ApplicationSingleton.getApplication().getPath("loginSaveImage");

		LoginSaveImageRequest data = new LoginSaveImageRequest();
		data.setUserId(UserSingleton.get().getUser().getUserId());
		data.setImage(imageUrl);
		// socialMedia is set only when the flag is true; otherwise the DTO's own value is kept.
		if (isProfileImageSetByUser) {
			data.setSocialMedia(true);
		}

		Gson gson = new Gson();
		String loginSaveImageRequestJsonString = gson.toJson(data, LoginSaveImageRequest.class);
		JSONObject json;
		try {
			json = new JSONObject(loginSaveImageRequestJsonString);
			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
					"POST",
					url,
					json,
					false,
					null, null,
					UserSingleton.get().getUser().getUserId(),
					socialRequestPriorityNormal,
					ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// The listener receives the literal key "loginSaveImage" rather than
							// the resolved server path that the other methods pass.
							final String path = "loginSaveImage";
							if (msg.what == 0) {
								if (msg.obj != null) {
									final String result = String.valueOf(msg.obj);

									// 500 and 503 are reported as errors
									if (result.equals(String.valueOf(500))) {
										// result has already matched, so Integer.valueOf yields
										// exactly 500 here, and 503 in the next branch.
										listener.onResponseError(path, Integer.valueOf(result));
									} else if (result.equals(String.valueOf(503))) {
										listener.onResponseError(path, Integer.valueOf(result));
									} else {
										listener.onResponseSuccess(path, "");
									}
								} else {
									listener.onResponseSuccess(path, "");
								}
							}
						}
					});
		} catch (JSONException e) {
			AppHelpers.reportJsonError(e, listener, "loginSaveImage", 503);
		}
	}

	/**
	 * Posts a password change with both passwords passed through CryptingUtility. The handler
	 * receives what 0 on a null result, 2 for 500, 400 or 401, and 503 or 404 as their own codes.
	 */
	public void changePassword(String email, String actualPassword, String newPassword, final Handler handler) {
		// The URL is the server path with the "changePassword" path appended by
		// AppHelpers.appendPath.
		StringBuilder builder = new StringBuilder().append(mApp.getServerPath());
		String url = AppHelpers.appendPath(mApp, "changePassword", builder);
		JSONObject request = new JSONObject();
		try {
			request.put("app", ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
			request.put("email", email);
			// Both old and new passwords go through CryptingUtility before being put into the
			// body.
			request.put("oldPwd", CryptingUtility.cryptString(actualPassword));
			request.put("newPwd", CryptingUtility.cryptString(newPassword));
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
				"POST",
				url,
				request,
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
						if (msg.what == 0) {
							if (msg.obj == null) {
								handler.obtainMessage(0).sendToTarget();
							} else {
								// A status not listed here, such as 405, sends no message, so the
								// caller's handler receives nothing.
								String statusCode = msg.obj.toString();

								if (statusCode.equals(String.valueOf(500))) {
									handler.sendEmptyMessage(2);
								} else if (statusCode.equals(String.valueOf(503))) {
									handler.sendEmptyMessage(503);
								} else if (statusCode.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) {
									handler.sendEmptyMessage(404);
								} else if (statusCode.equals(String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST))
										|| statusCode.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) {
									handler.sendEmptyMessage(2);
								}
							}
						}
					}
				});
	}

	/**
	 * Returns with no handler message when no user is logged in.
	 */
	public void setPushToken(String token, final Handler handler) {
		if (UserSingleton.get().getUser() == null) {
			return;
		}
		StringBuilder builder = new StringBuilder().append(mApp.getServerPath());
		String url = AppHelpers.appendPath(mApp, "pushSetToken", builder);
		JSONObject request = new JSONObject();
		try {
			request.put("deviceToken", token);
			request.put("userId", UserSingleton.get().getUser().getUserId());
			request.put("os", "android");
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
				"POST",
				url,
				request,
				false,
				null, null,
				AppHelpers.getUserId(),
				socialRequestPriorityNormal,
				ConnectionHelper.isConnected(mApp),
				new Handler(Looper.getMainLooper()) {

					// This handler runs on the main looper. A null object sends 0, 500 sends 2,
					// 503 sends 503, and any other status sends nothing.
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 0) {
							if (msg.obj != null) {
								String result = msg.obj.toString();
								if (result.equals(String.valueOf(500))) {
									handler.sendEmptyMessage(2);
								} else if (result.equals(String.valueOf(503))) {
									handler.sendEmptyMessage(503);
								}
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					}
				});
	}

	/**
	 * Creates the name to display on screen.
	 *
	 * @param name         the name
	 * @param surname      the surname
	 * @param username     the username
	 * @param emailContact the email contact
	 * @return the string
	 */
	public String usernameToShow(String name, String surname, String username, String emailContact) {
		// The literals "name", "surname" and "username" count as unset. For example, name "Ann"
		// with surname "surname" gives "Ann"; a null name with surname "Lee" gives "Lee". If all
		// three are unset and the email is null, the result is "". The email is not checked for a
		// placeholder.
		String userToShow;
		if (name != null && !name.equals("name")) {
			userToShow = name;
			if (surname != null && !surname.equals("surname")) {
				userToShow = AppHelpers.concatThree(userToShow, " ", surname);
			}
		} else if (surname != null && !surname.equals("surname")) {
			if (name != null && !name.equals("name")) {
				userToShow = AppHelpers.concatThree(name, " ", surname);
			} else {
				userToShow = surname;
			}
		} else if (username != null && !username.equals("username")) {
			userToShow = username;
		} else if (emailContact != null) {
			userToShow = emailContact;
		} else {
			return "";
		}

		return userToShow;

	}

	/**
	 * The constant's name is appended as a URL path segment in verify, so renaming a constant
	 * changes the endpoint.
	 */
	public enum RegistrationType {
		EMAIL,
		FACEBOOK_ID
	}


	/**
	 * Sends a verification request for the given value without updating the contact.
	 *
	 * @param user             the value to verify
	 * @param registrationType the registration type
	 * @param listener         the listener
	 */
	public void verify(String user, RegistrationType registrationType, VolleyResponseListener listener) {
		// Delegates with updateContact false.
		this.verify(user, registrationType, false, listener);
	}

	/**
	 * Returns with no callback when no user is logged in. The request key passed is built as
	 * userId_follow_accept_<target>. Replies map like getProfileImage: 500 and 503 as themselves,
	 * 404, 401, 405 and 400 as 505, and any other text as a successful body.
	 */
	public void followApproval(String userIdToApprove, Boolean confirmFollow, final VolleyResponseListener listener) {
		if (UserSingleton.get().getUser() == null) {
			return;
		}

		final String path = ApplicationSingleton.getApplication().getPath("user_follow_approval");
		String url = ApplicationSingleton.getApplication().getServerPath() + path;
		JSONObject json = new JSONObject();
		try {
			json.put("requestUserId", UserSingleton.get().getUser().getUserId());
			json.put("userIdToApprove", userIdToApprove);
			json.put("confirmed", confirmFollow);
			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
					"POST",
					url,
					json,
					true,
					UserSingleton.get().getUser().getApiKey(),
					UserSingleton.get().getUser().getUserId(),
					UserSingleton.get().getUser().getUserId() + "_" + "follow" + "_" + "accept" + "_" + userIdToApprove,
					socialRequestPriorityHigh,
					ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 0) {
								final String obj = String.valueOf(msg.obj);
								if (obj.equals(String.valueOf(500))) {
									listener.onResponseError(path, 500);
								} else if (obj.equals(String.valueOf(503))) {
									listener.onResponseError(path, 503);
								} else if (obj.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
										|| obj.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))
										|| obj.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))
										|| obj.equals(String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST))) {
									listener.onResponseError(path, 505);
								} else {
									String result = String.valueOf(msg.obj);
									listener.onResponseSuccess(path, result);
								}
							}
						}
					});
		} catch (JSONException e) {
			// The request is built inside the try, so a JSON failure means nothing is sent and the
			// listener is never called.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Sends a verification request for the given value.
	 *
	 * @param user             the value to verify
	 * @param registrationType the registration type
	 * @param verify           whether the contact is to be updated
	 * @param listener         the listener
	 */
	public void verify(String user, RegistrationType registrationType, boolean verify, VolleyResponseListener listener) {
		// The type is added as a path segment through Uri.Builder, giving for example the base
		// path followed by /EMAIL.
		final String path = ApplicationSingleton.getApplication().getPath("user_verify");
		String url = Uri.parse(ApplicationSingleton.getApplication().getServerPath() + path)
				.buildUpon()
				.appendPath(registrationType.name())
				.build()
				.toString();
		JSONObject json = new JSONObject();
		try {
			json.put("app", ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
			json.put("fieldValue", user);
			json.put("updateContact", verify);
			// Sends the device's default locale language code along with the request.
			json.put("language", Locale.getDefault().getLanguage());
			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
					"POST",
					url,
					json,
					false,
					null,
					null,
					user,
					socialRequestPriorityHigh,
					ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 0) {
								// A null object is success with an empty body. 500, 503, 404 and
								// 412 pass through as themselves, and any other status is reported
								// as 503.
								if (msg.obj != null) {
									final String obj = String.valueOf(msg.obj);
									if (obj.equals(String.valueOf(500))) {
										listener.onResponseError(path, 500);
									} else if (obj.equals(String.valueOf(503))) {
										listener.onResponseError(path, 503);
									} else if (obj.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) {
										listener.onResponseError(path, HttpURLConnection.HTTP_NOT_FOUND);
									} else if (obj.equals(String.valueOf(412))) {
										listener.onResponseError(path, 412);
									} else {
										listener.onResponseError(path, 503);
									}
								} else {
									listener.onResponseSuccess(path, "");
								}
							}
						}
					});
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * A method to confirm the verification of the user's email contact.
	 *
	 * @param email        the user's email.
	 * @param confirmation the verification code.
	 * @param listener     the callback
	 */
	public void verifyConfirm(String email, String confirmation, VolleyResponseListener listener) {
		// userId is added only when a user is logged in, so the confirmation also works before
		// login. Replies map as in followApproval, and a JSON failure means nothing is sent.
		final String path = ApplicationSingleton.getApplication().getPath("user_verify_confirm");
		String URL = ApplicationSingleton.getApplication().getServerPath() + path;
		JSONObject json = new JSONObject();
		try {
			json.put("app", ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
			json.put("verificationCode", confirmation);
			json.put("email", email);
			if (UserSingleton.get().getUser() != null) {
				json.put("userId", UserSingleton.get().getUser().getUserId());
			}
			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
					"POST",
					URL,
					json,
					false,
					null, null,
					email,
					socialRequestPriorityHigh,
					ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 0) {
								final String obj = String.valueOf(msg.obj);
								if (obj.equals(String.valueOf(500))) {
									listener.onResponseError(path, 500);
								} else if (obj.equals(String.valueOf(503))) {
									listener.onResponseError(path, 503);
								} else if (obj.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
										|| obj.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))
										|| obj.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))
										|| obj.equals(String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST))) {
									listener.onResponseError(path, 505);
								} else {
									String result = String.valueOf(msg.obj);
									listener.onResponseSuccess(path, result);
								}
							}
						}
					});
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}
