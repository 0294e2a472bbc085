package com.talnoria.esocialbike.mobileapp.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.internal.OpenGraphJSONUtility;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

	/**
	 * These scopes supply the birthday and email fields read by doMeRequest and buildLoginRequest.
	 */
	private final String[] readPermissions = {
		"public_profile",
		"user_friends",
		"user_birthday",
		"email"
	};

	final String[] publishPermissions = {
		"publish_actions"
	};

	/**
	 * Reported when the current access token belongs to a different Facebook account than the
	 * stored user's fbId.
	 */
	public static final String FB_ID_ERROR = "FB_ID_ERROR";

	public static final String SHARE_SUCCESS = "SUCCESS";

	boolean openGraphAllowed;

	private static FacebookManager INSTANCE;

	private FacebookManager() {
		// Empty constructor
	}

	static LoginFacebookRequest buildLoginRequest(JSONObject object) throws JSONException {
		LoginFacebookRequest loginFacebookRequest = new LoginFacebookRequest();
		// The app name is lowercased with the default locale.
		loginFacebookRequest.setApp(ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
		loginFacebookRequest.setName(object.optString("first_name", null));
		loginFacebookRequest.setSurname(object.optString("last_name", null));
		// Only "id" is required; a missing id throws, and doMeRequest turns that into
		// GENERIC_ERROR. Missing names stay null, and a missing email becomes "" through
		// optString.
		loginFacebookRequest.setFbId(object.getString("id"));

		loginFacebookRequest.setLanguage(Locale.getDefault().getLanguage());
		loginFacebookRequest.setEmail(object.optString("email"));

		// Facebook birthdays arrive as MM/dd/yyyy and are reformatted for the server, e.g.
		// "07/04/1990" becomes "1990-07-04". An unparseable value sends null, and an absent or
		// empty one leaves the field unset.
		if (object.has("birthday") && (object.get("birthday") != null) && !"".equals(object.getString("birthday"))) {
			SimpleDateFormat sdfIn = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
			try {
				Date d = sdfIn.parse(object.optString("birthday", null));
				loginFacebookRequest.setBirthday(FormatUtils.formatServerDate(d));
			} catch (ParseException e) {
				loginFacebookRequest.setBirthday(null);
			}
		}

		// "picture" itself must be present or getJSONObject throws, which fails the whole login.
		// Only data and url inside it are optional.
		if (object.getJSONObject("picture").has("data") && object.getJSONObject("picture").getJSONObject("data").has("url")) {
			String profileImageUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
			try {
				// The URL is stored percent-encoded, not in its raw form.
				profileImageUrl = URLEncoder.encode(profileImageUrl, "UTF-8");
				loginFacebookRequest.setProfileImageUrl(profileImageUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return loginFacebookRequest;
	}

	/**
	 * Get the information about the currently connected Facebook user
	 *
	 * @param listener facebook callback listener
	 */
	public static void doMeRequest(final FacebookManagerLoginListener listener) {
		// redirect(false) with the picture alias makes the response carry picture.data.url as
		// JSON, which is the shape buildLoginRequest reads.
		Bundle params = AppHelpers.newBundleWithString(
				"fields",
				"name,first_name,last_name,gender,birthday,email,age_range,"
						+ "picture.type(large).redirect(false).as(picture)");
		GraphRequest graphRequest = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						// A null object means the Graph request failed; the listener gets the same
						// generic error as a parse failure.
						if (object != null) {
							try {
								LoginFacebookRequest loginFacebookRequest = buildLoginRequest(object);
								listener.onFacebookLoginSuccess(loginFacebookRequest);
							} catch (JSONException e) {
								TalnoriaLogger.logError("FacebookManager", "Failed parsing JSON", e);
								listener.onFacebookLoginError("GENERIC_ERROR");
							}
						} else {
							listener.onFacebookLoginError("GENERIC_ERROR");
						}
					}
				});
		graphRequest.setParameters(params);
		graphRequest.executeAsync();
	}

	/**
	 * Performs a publish action in Facebook
	 *
	 * @param path           Facebook Graph API path
	 * @param id             object id to publish
	 * @param key            Graph API json key
	 * @param listener       facebook callback listener
	 */
	private void publishOpenGraphAction(String path, String id, String key,
																	 final FacebookManagerPublishListener listener) {
		ShareOpenGraphAction openGraphAction = new ShareOpenGraphAction.Builder()
				.putString(key, id)
				.build();
		try {
			// A JSON conversion failure is reported synchronously, before any request is sent.
			JSONObject params = OpenGraphJSONUtility.toJSONObject(openGraphAction, null);
			GraphRequest request  = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),
					path, params, new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					listener.onFacebookPublishSuccess();
				}
			});
			request.executeAsync();
		} catch (JSONException e) {
			listener.onFacebookPublishError("GENERIC_ERROR");
		}
	}

	public static FacebookManager getInstance() {
		// with() must run before any call here, or this throws.
		if (FacebookManager.INSTANCE == null) {
			throw new ExceptionInInitializerError("Facebook Manager should be initialized first.");
		}
		return FacebookManager.INSTANCE;
	}

	public static String getSessionFBUserId() {
		return AccessToken.getCurrentAccessToken() == null ? null : AccessToken.getCurrentAccessToken().getUserId();
	}

	/**
	 * Initializes the singleton instance
	 */
	public static void with(Context context) {
		// Only the first call creates the instance; the context is not used.
		if (FacebookManager.INSTANCE == null) {
			FacebookManager.INSTANCE = new FacebookManager();
		}
	}

	/**
	 * Get the list of friends of the currently connected Facebook user
	 *
	 * @param listener       facebook callback listener
	 */
	public void getFriendList(final Activity activity, @NonNull final FacebookManagerUserFriendsListener listener) {
		// Without a current access token, this method returns without calling the listener.
		// publish and share behave the same way.
		if (AccessToken.getCurrentAccessToken() != null) {
			// The token must belong to the same Facebook account as the stored user, or
			// FB_ID_ERROR is reported.
			if (userIsLoggedWithFacebook()) {
				if (AccessToken.getCurrentAccessToken().getPermissions()
							   .contains("user_friends")) {
					GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
							new FriendListRequestCallback(this, listener))
							.executeAsync();
				} else {
					// When user_friends was not granted, a read-permission login is started
					// instead, and the request is handed to the login listener.
					this.login(activity, new FriendListLoginListener(this, listener));
				}
			} else {
				listener.onFacebookFriendListError(FB_ID_ERROR);
			}
		}
	}

	public boolean isUserAllowedOpenGraph() {
		return openGraphAllowed;
	}

	/**
	 * Log out from Facebook
	 */
	public void logOut() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Log into Facebook
	 *
	 * @param loginButton    facebook button for the login
	 * @param listener       facebook callback listener
	 */
	public void login(final LoginButton loginButton, final FacebookManagerLoginListener listener) {
		loginButton.setReadPermissions(readPermissions);

		// Login results reach the callback only through the application's CallbackManager, so
		// activity results must be forwarded to it.
		loginButton.registerCallback(ApplicationSingleton.getApplication().getCallbackManager(), new LoginCallback(this, listener));
	}

	public void loginWithPublishPermissions(final Activity activity, final FacebookManagerLoginListener listener) {
		// The callback is registered before the login starts so the result reaches this listener.
		// Each call registers a new LoginCallback.
		LoginManager.getInstance()
					.registerCallback(ApplicationSingleton.getApplication().getCallbackManager(),
							new LoginCallback(this, listener));

		// Logging in in order to grant the publish permission
		LoginManager.getInstance()
				.logInWithPublishPermissions(activity, Arrays.asList(publishPermissions));
	}

	/**
	 * Publish a activity in the feed
	 *
	 * @param path           Facebook Graph API path
	 * @param id             object id to publish
	 * @param key            Graph API json key
	 * @param listener       facebook callback listener
	 */
	public void publish(final Activity activity, final String path, final String id,
						final String key, final FacebookManagerPublishListener listener) {
		if (AccessToken.getCurrentAccessToken() != null) {
			if (userIsLoggedWithFacebook()) {
				if (AccessToken.getCurrentAccessToken().getPermissions()
							   .contains("publish_actions")) {
					publishOpenGraphAction(path, id, key, listener);
				} else {
					this.loginWithPublishPermissions(activity, new FacebookManagerLoginListener() {
						@Override
						public void onFacebookLoginSuccess(LoginFacebookRequest loginFacebookRequest) {
							// Login can succeed while the user declines publish_actions, so the
							// permission is checked again before posting.
							if (AccessToken.getCurrentAccessToken().getPermissions()
										   .contains("publish_actions")) {
								publishOpenGraphAction(path, id, key, listener);
							} else {
								listener.onFacebookPublishError("GENERIC_ERROR");
							}
						}

						@Override
						public void onFacebookLoginCanceled() {
							listener.onFacebookPublishError("GENERIC_ERROR");
						}

						@Override
						public void onFacebookLoginError(String result) {
							listener.onFacebookPublishError("GENERIC_ERROR");
						}
					});
				}
			} else {
				listener.onFacebookPublishError(FB_ID_ERROR);
			}
		}
	}

	public void setUserAllowedOpenGraph(boolean openGraphAllowed) {
		this.openGraphAllowed = openGraphAllowed;
	}

	/**
	 * Share a link in the Facebook's platform
	 *
	 * @param shareLinkContent builder
	 * @param listener         facebook callback listener
	 */
	public void share(final Activity activity, final ShareLinkContent shareLinkContent,
					  final FacebookManagerShareListener listener) {
		if (AccessToken.getCurrentAccessToken() != null) {
			if (userIsLoggedWithFacebook()) {
				// The dialog reports through the shared CallbackManager, like the login flows.
				ShareDialog shareDialog = new ShareDialog(activity);
				shareDialog.registerCallback(ApplicationSingleton.getApplication().getCallbackManager(),
						new ShareCallback(this, listener));
				shareDialog.show(shareLinkContent);
			} else {
				listener.onFacebookShareError(FB_ID_ERROR);
			}
		}
	}

	public boolean userIsConnectedWithFacebook() {
		// True whenever a user exists and their fbId is non-null.
		return UserSingleton.get().getUser() != null
				&& (
				UserSingleton.get().getUser().getFbId() != null
				|| UserSingleton.get().getUser().getFbId() != null && !UserSingleton.get().getUser().getFbId().equals("fbId"));
	}

	/**
	 * @return Is user already logged with FB
	 */
	public boolean userIsLoggedWithFacebook() {
		// With a token present, this expects a current user. The token's user id must equal the
		// stored fbId.
		return AccessToken.getCurrentAccessToken() != null
				&& AccessToken.getCurrentAccessToken().getUserId().equals(UserSingleton.get().getUser().getFbId());
	}

	/**
	 * Log into Facebook
	 *
	 * @param listener facebook callback listener
	 */
	public void login(Activity activity, final FacebookManagerLoginListener listener) {
		// The callback is registered before the login starts; read permissions are requested here,
		// not publish ones.
		LoginManager.getInstance()
					.registerCallback(ApplicationSingleton.getApplication().getCallbackManager(), new LoginCallback(this, listener));
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(readPermissions));
	}

	/**
	 * Callback of the Facebook GraphRequest to get the current user profile information.
	 */
	public interface FacebookManagerLoginListener {
		/**
		 * Triggered when the logged Facebook GraphRequest has finished successfully and
		 * returns an Object with all the information about the user Facebook profile
		 *
		 * @param loginFacebookRequest Object with the Facebook User Profile information
		 * @see LoginFacebookRequest
		 */
		void onFacebookLoginSuccess(LoginFacebookRequest loginFacebookRequest);

		/**
		 * Triggered when the logged Facebook GraphRequest has been cancelled by the user
		 */
		void onFacebookLoginCanceled();

		/**
		 * Triggered when the logged Facebook GraphRequest has not finished successfully
		 *
		 * @param result string described the error
		 */
		void onFacebookLoginError(String result);
	}

	/**
	 * Callback of the Facebook Publishing Action request.
	 */
	public interface FacebookManagerPublishListener {
		/**
		 * Triggered when the logged Facebook publishing action has finished
		 */
		void onFacebookPublishSuccess();

		/**
		 * Triggered when the logged Facebook publishing action has not finished successfully
		 *
		 * @param result string described the error
		 */
		void onFacebookPublishError(String result);
	}

	/**
	 * Callback of the Facebook GraphRequest to get the friend list of the current user profile.
	 */
	public interface FacebookManagerUserFriendsListener {
		/**
		 * Triggered when the Facebook GraphRequest to get the friend list of the current
		 * user profile has finished successfully and returns a List of String with all the friends Id's
		 *
		 * @param friendIds List of String with the friends ids as strings
		 */
		void onFacebookFriendListSuccess(List<String> friendIds);

		/**
		 * Triggered when the Facebook GraphRequest to get the friend list of the current
		 * user profile has failed
		 *
		 * @param result string described the error
		 */
		void onFacebookFriendListError(String result);
	}

	/* ### SHARE METHODS  ### */

	/**
	 * Callback of the Facebook GraphRequest to Share content in Facebook
	 */
	public interface FacebookManagerShareListener {
		/**
		 * Triggered when the share content request has cancelled by the user
		 */
		void onFacebookShareCanceled();

		/**
		 * Triggered when the share content request has failed by a error
		 *
		 * @param errorMessage FB Error message
		 */
		void onFacebookShareError(String errorMessage);

		/**
		 * Triggered when the share content request has finished successfully
		 *
		 * @param result String with the result of the share
		 */
		void onFacebookShareSuccess(String result);
	}
}
