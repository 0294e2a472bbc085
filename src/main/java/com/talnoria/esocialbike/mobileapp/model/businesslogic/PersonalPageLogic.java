/*
 * Sends profile requests to the server path looked up as "update_user": a GET to fetch a profile,
 * a POST to update one and a DELETE to delete one. Each reply is turned into listener calls. Each
 * request's anonymous Handler receives the reply as msg.obj, maps bare status-code strings to
 * error codes 500, 503, 412 or 505, and treats any other text as a JSON body. Bodies are merged
 * into a User by parsePersonalPage. After a successful reply the route counters may be refreshed
 * from the signed user's stats, and each ProfileUpdatedListener in the static set is notified.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.interfaces.ProfileUpdatedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.AppUsageManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.MileageManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.util.optional.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPageLogic extends BaseLogic
{
	/**
	 * Shared by every instance because it is static, and all access synchronizes on the set
	 * itself. Being a HashSet, registering an equal listener twice keeps one entry, so it is
	 * notified once per update.
	 */
	private final static Set<ProfileUpdatedListener> profileListeners = new HashSet<>();

	public void deleteProfile(final UpdateUserDTO updateUserObject, final boolean parseResponse,
							  @NonNull final VolleyResponseListener listener)
	{
		final String path = mApp.getPath("update_user");
		final String url = AppHelpers.appendServerPath(new StringBuilder(), path);
		// excludeFieldsWithoutExposeAnnotation means only fields marked @Expose in UpdateUserDTO
		// reach the JSON body; unmarked fields are dropped without notice.
		final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		final String json = gson.toJson(updateUserObject, UpdateUserDTO.class);
		JSONObject jsonParams;

		try
		{
			jsonParams = new JSONObject(json);

			// The Handler is created on the calling thread, so that thread needs a Looper and
			// handleMessage later runs on it. The user id is passed twice, in the positions
			// getPersonalPage fills with the requesting user and the target user.
			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
					"DELETE", url, jsonParams, true, updateUserObject.getApiKey(),updateUserObject.getUserId(), updateUserObject.getUserId(),
					socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
							if (msg.what == 0)
							{
								// With a null obj the handler returns without calling the
								// listener, so the caller gets no callback at all.
								if (msg.obj == null)
								{
									return;
								}
								// msg.obj carries either a bare status code or the response body,
								// and comparing its text against the codes decides which. For
								// example "504" gives onResponseError(path, 500) and "401" gives
								// 505; anything not listed, such as a JSON object, counts as
								// success.
								String response = String.valueOf(msg.obj);
								if (response.equals(String.valueOf(500)) ||
										response.equals(String.valueOf(504)))
								{
									listener.onResponseError(path, 500);
								} else if (response.equals(String.valueOf(503)))
								{
									listener.onResponseError(path, 503);
								} else if (response.equals(String.valueOf(412)))
								{
									listener.onResponseError(path, 412);
								} else if (response.equals(String.valueOf(404))
										|| response.equals(String.valueOf(401))
										|| response.equals(String.valueOf(405))
										|| response.equals(String.valueOf(400))
										|| response.equals(String.valueOf(415))
										|| response.equals(String.valueOf(502))
								)
								{
									listener.onResponseError(path, 505);
								}else {
									//obtain response from message
									String jsonResp = String.valueOf(msg.obj);
									// Each manager's success callback runs only when the DTO
									// carried the matching delta, so null deltas leave their
									// manager untouched. These run before parsing, so they fire
									// even if the body then fails to parse.
									if(updateUserObject.getDeltaAppTime()!=null){
										AppUsageManager.get().onUsageCommunicationSuccess();
									}
									if(updateUserObject.getDeltaMileage()!=null){
										MileageManager.get().onDeltaCommunicationSuccess();
									}
									if(updateUserObject.getDeltaRideTime()!=null){
										RideTimeManager.get().onDeltaCommunicationSuccess();
									}
									if(updateUserObject.getDeltaCalBurnt()!=null){
										CaloriesManager.get().onDeltaCommunicationSuccess();
									}
									// With parseResponse the listener gets onResponseParsed with
									// the merged User, or onResponseError 500 on malformed JSON;
									// without it, onResponseSuccess receives the raw text.
									if(parseResponse) {
										//parse the response into the user
										try
										{
											parsePersonalPage(PersonalPageLogic.this, updateUserObject.getUserId(), jsonResp, path, listener);
										}catch (JsonSyntaxException jsy){
											listener.onResponseError(path, 500);
										}
									}
									else {
										listener.onResponseSuccess(path, response);
									}

									//notify listeners of profile update
									PersonalPageLogic.this.notifyProfileListeners();
								}
							} else
							{
								// A what other than 0 is reported as 503, the same code as a 503
								// reply.
								listener.onResponseError(path, 503);
							}
						}
					});
		} catch (JSONException jsonError)
		{
			//report json error
			AppHelpers.reportJsonError(jsonError, listener, path, 505);
		}catch (Exception e){
			// Any other exception raised while building or sending the request is reported as 505.
			listener.onResponseError(path, 505);
		}
	}

	/**
	 * Obtains the user data and userstats to represent the personal page of the userId given,
	 * the parsed user is provided to the listener
	 * @param userId the user whose personal page is requested
	 * @param getStatistics whether the usage stats are included
	 * @param listener the response listener
	 */
	public void getPersonalPage(final String userId, boolean getStatistics, @NonNull final VolleyResponseListener listener)
	{
		// Uses the same "update_user" path as the update and delete calls; only the HTTP method
		// and body differ.
		final String path = mApp.getPath("update_user");
		final String url = AppHelpers.appendServerPath(new StringBuilder(), path);

		JSONObject jsonParams = new JSONObject();
		final User requestUser = UserSingleton.get().getUser();
		try
		{
			jsonParams.put("requestUserId", requestUser.getUserId());
			jsonParams.put("userId", userId);
			jsonParams.put("includeStats", getStatistics);

		} catch (JSONException e)
		{
			// A JSONException here is only recorded in Crashlytics; the request is still sent with
			// whatever fields were put before the failure.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
				"GET", url, jsonParams, true, requestUser.getApiKey(),requestUser.getUserId(),userId,
				socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						if (msg.what == 0)
						{
							if (msg.obj == null)
							{
								return;
							}
							String response = String.valueOf(msg.obj);
							// Here 502 is caught by this first check and maps to 500. 412 and 415
							// are not listed, so such a reply goes on to the parsing branch.
							if (response.equals(String.valueOf(500)) ||
									response.equals(String.valueOf(504)) ||
									response.equals(String.valueOf(502)))
							{
								listener.onResponseError(path, 500);
							} else if (response.equals(String.valueOf(503)))
							{
								listener.onResponseError(path, 503);
							} else if (response.equals(String.valueOf(404))
									|| response.equals(String.valueOf(401))
									|| response.equals(String.valueOf(405))
									|| response.equals(String.valueOf(400))
									|| response.equals(String.valueOf(502))
							)
							{
								listener.onResponseError(path, 505);
							}else {
								//obtain response from message
								String jsonResp = String.valueOf(msg.obj);
								try
								{
									//parse the response into the user
									parsePersonalPage(PersonalPageLogic.this, userId, jsonResp, path, listener);
									// Counter refresh and listener notification follow parsing
									// inside the try, so a JsonSyntaxException skips both and only
									// reports 500.
									updateRouteCounters(PersonalPageLogic.this);
									//notify listeners of profile update
									PersonalPageLogic.this.notifyProfileListeners();
								}catch (JsonSyntaxException jsy){
									listener.onResponseError(path, 500);
								}
							}

						} else
						{
							listener.onResponseError(path, 503);
						}

					}
				});
	}

	/**
	 * Notifies all listeners, the new one included, right after adding, so the new listener gets
	 * onProfileUpdated at once and the others receive an extra call too.
	 */
	public void registerListener(ProfileUpdatedListener Listener)
	{
		synchronized (profileListeners)
		{
			profileListeners.add(Listener);
		}
		this.notifyProfileListeners();
	}

	/**
	 * Removing a listener that was never registered does nothing.
	 */
	public void unregisterListener(ProfileUpdatedListener listener)
	{
		synchronized (profileListeners)
		{
			if (profileListeners.contains(listener))
				profileListeners.remove(listener);
		}
	}


	/**
	 * Overload that always parses the reply into a User.
	 */
	public void updateProfile(final UpdateUserDTO updateUserObject, final boolean requestStats, @NonNull final VolleyResponseListener listener)
	{
		updateProfile(updateUserObject, requestStats, true, listener);
	}
	/**
	 * In this method the "userId" field is mandatory; without it nothing is sent.
	 * @param updateUserObject User object to be updated
	 * @param listener the response listener
	 */
	public void updateProfile(final UpdateUserDTO updateUserObject, final boolean requestStats, boolean parseResponse,
							  @NonNull final VolleyResponseListener listener)
	{
		// When userId is null the method returns before building anything, and the listener is
		// never called.
		if (updateUserObject.getUserId() == null) return;
		final String path = mApp.getPath("update_user");
		final String url = AppHelpers.appendServerPath(new StringBuilder(), path);
		final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		final String json = gson.toJson(updateUserObject, UpdateUserDTO.class);
		JSONObject jsonParams;

		try
		{
			jsonParams = new JSONObject(json);
			//request the stats or not on post
			jsonParams.put("includeStats", requestStats);

			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
					"POST", url, jsonParams, true, updateUserObject.getApiKey(),updateUserObject.getUserId(), updateUserObject.getUserId(),
					socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
							if (msg.what == 0)
							{
								if (msg.obj == null)
								{
									return;
								}
								String response = String.valueOf(msg.obj);
								// 500, 504 and 502 become 500, 503 stays 503, 412 is passed
								// through, and 404, 401, 405 or 400 become 505; any other text is
								// treated as a body.
								if (response.equals(String.valueOf(500)) ||
										response.equals(String.valueOf(504)) ||
										response.equals(String.valueOf(502)))
								{
									listener.onResponseError(path, 500);
								} else if (response.equals(String.valueOf(503)))
								{
									listener.onResponseError(path, 503);
								} else if (response.equals(String.valueOf(412)))
								{
									listener.onResponseError(path, 412);
								} else if (response.equals(String.valueOf(404))
										|| response.equals(String.valueOf(401))
										|| response.equals(String.valueOf(405))
										|| response.equals(String.valueOf(400))
										|| response.equals(String.valueOf(502))
								)
								{
									listener.onResponseError(path, 505);
								}else {
									//obtain response from message
									String jsonResp = String.valueOf(msg.obj);
									if(updateUserObject.getDeltaAppTime()!=null){
										AppUsageManager.get().onUsageCommunicationSuccess();
									}
									if(updateUserObject.getDeltaMileage()!=null){
										MileageManager.get().onDeltaCommunicationSuccess();
									}
									if(updateUserObject.getDeltaRideTime()!=null){
										RideTimeManager.get().onDeltaCommunicationSuccess();
									}
									if(updateUserObject.getDeltaCalBurnt()!=null){
										CaloriesManager.get().onDeltaCommunicationSuccess();
									}
									if(parseResponse) {
										//parse the response into the user
										try
										{
											parsePersonalPage(PersonalPageLogic.this, updateUserObject.getUserId(), jsonResp, path, listener);
										}catch (JsonSyntaxException jsy){
											listener.onResponseError(path, 500);
										}
									}
									else {
										listener.onResponseSuccess(path, response);
									}

									// Runs after the parse branch and outside its try, so counters
									// are refreshed and listeners notified even when parsing
									// reported 500.
									updateRouteCounters(PersonalPageLogic.this);
									//notify listeners of profile update
									PersonalPageLogic.this.notifyProfileListeners();
								}
							} else
							{
								listener.onResponseError(path, 503);
							}
						}
					});
		} catch (JSONException jsonError)
		{
			//report json error
			AppHelpers.reportJsonError(jsonError, listener, path, 505);
		}catch (Exception e){
			listener.onResponseError(path, 505);
		}
	}

	/**
	 * Deserializes the reply as UserDTO, re-serializes its inner user and reads that back as a
	 * User through a ConstantInstanceCreator built on original. The value returned by that last
	 * fromJson is not kept; the listener receives original.
	 */
	static void parsePersonalPage(PersonalPageLogic caller, String user2ObtainId, String jsonResponse, String method, VolleyResponseListener listener)
	{
		Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		final UserDTO userContainer = g.fromJson(jsonResponse, UserDTO.class);

		User signedUser = UserSingleton.get().getUser();
		User original = new User(user2ObtainId);
		// If the requested id is the signed user's, the target is the singleton's own User, so the
		// parsed fields land in the app-wide signed user; for any other id a new User is built.
		// user2ObtainId must not be null, as equals is called on it.
		if (user2ObtainId.equals(signedUser.getUserId())){
			original = signedUser;
		}

		//the parsed fields are written into the original user instance
		new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.registerTypeAdapter(User.class, new ConstantInstanceCreator(original))
				.excludeFieldsWithoutExposeAnnotation().create().fromJson(g.toJson(userContainer.getUser()),
						User.class);

		//upon obtaining personal page of signed user, save in preferences that it was obtained
		if(user2ObtainId.equals(signedUser.getUserId())) {
			// The flag is written only for the signed user's own page.
			SharedPreferenceManager.get().save("PERSONAL_PAGE_OBTAINED", true);
		}

		// The listener receives the same object the singleton holds when the page is the signed
		// user's.
		listener.onResponseParsed(method, original);

	}

	/**
	 * Copies six values from the signed user's usageStats in UserSingleton into
	 * RouteCountersManager, whichever user was fetched. A null value becomes 0; for example a null
	 * partialMileage sets trip distance to 0. When usageStats is null nothing is set and no
	 * notification is sent.
	 */
	static void updateRouteCounters(PersonalPageLogic theCaller){

		if(UserSingleton.get().getUser().getUsageStats()!=null) {
			RouteCountersManager.getInstance().setTripCalories(Optional.ofNullable(UserSingleton.get().getUser().getUsageStats().getPartialCalBurnt()).orElse(0));
			RouteCountersManager.getInstance().setTripDistance(Optional.ofNullable(UserSingleton.get().getUser().getUsageStats().getPartialMileage()).orElse(0));
			RouteCountersManager.getInstance().setTripDuration(Optional.ofNullable(UserSingleton.get().getUser().getUsageStats().getPartialRideTime()).orElse(0));
			RouteCountersManager.getInstance().setTotalCalories(Optional.ofNullable(UserSingleton.get().getUser().getUsageStats().getTotalCalBurnt()).orElse(0));
			RouteCountersManager.getInstance().setTotalDistance(Optional.ofNullable(UserSingleton.get().getUser().getUsageStats().getMileage()).orElse(0));
			RouteCountersManager.getInstance().setTotalDuration(Optional.ofNullable(UserSingleton.get().getUser().getUsageStats().getTotalRideTime()).orElse(0));

			// Listeners are notified once, after all six values are set.
			RouteCountersManager.getInstance().notifyListeners();
		}
	}

	/**
	 * Notify all the listeners of the profile update
	 */
	private void notifyProfileListeners()
	{
		// Copies the set under the lock and calls listeners outside it, so a callback may register
		// or unregister without a ConcurrentModificationException and without the lock being held.
		// An exception from one listener is swallowed so the rest still run, and HashSet iteration
		// gives no fixed order.
		final Set<ProfileUpdatedListener> listeners;
		synchronized (profileListeners)
		{
			listeners = new HashSet<>(profileListeners);
		}
		for (ProfileUpdatedListener profileUpdatedListener : listeners)
		{
			try
			{
				profileUpdatedListener.onProfileUpdated();
			} catch (Exception ignored)
			{
			}
		}
	}
}
