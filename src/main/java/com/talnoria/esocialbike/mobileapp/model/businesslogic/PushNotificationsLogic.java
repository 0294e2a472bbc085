/*
 * Fetches and updates the signed-in user's push notification settings on the server through
 * VolleyRestHelper, and turns each reply into a message for the caller's Handler. Both methods
 * read the user id from UserSingleton and send it in a JSON body. Both map status 500 to what code
 * 2, keep 503 as 503, and drop 404, 401 and 405. After a successful update,
 * setPushNotificationPermissions clears cached Volley responses for every path listed under the
 * pushSettings.toInvalidate configuration key, so data that depends on these settings is fetched
 * again. Each cache key is built from the server path, the listed path and the user id, with extra
 * suffixes for some paths.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Cache;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsLogic extends BaseLogic {
	/**
	 * Suffix of the configuration key whose array lists the cached request paths to clear after
	 * settings are saved.
	 */
	private static final String TO_INVALIDATE = "toInvalidate";

	//Call the server to get push notification permissions
	public void getPushNotificationPermissions(final Handler handler) {
		// The URL is the server path with the path registered under pushGetSettings appended by
		// AppHelpers.appendPath.
		String url = AppHelpers.appendPath(mApp, "pushGetSettings", new StringBuilder().append(getServerPath()));
		JSONObject json = new JSONObject();
		// If putting the user id fails, the error goes to Crashlytics and the request is still
		// sent, with an empty body.
		try {
			json.put("userId", UserSingleton.get().getUser().getUserId());
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// The anonymous Handler uses the no-argument constructor, so it binds to the calling
		// thread's Looper; this method must run on a thread that has one, or creating the Handler
		// throws.
		VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
				"GET", url, json, true, AppHelpers.getApiKey(), AppHelpers.getUserId(), AppHelpers.getUserId(),
				socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// msg.obj carries either an HTTP status code as text or the response body.
						// A what value other than 0, or a null obj, is ignored, and the caller
						// then gets no message at all.
						if (msg.what == 0) {
							if(msg.obj != null) {
								String statusCode = String.valueOf(msg.obj);
								// The payload-free what codes 2 and 503 let the caller tell a
								// server error from an unavailable service.
								if(statusCode.equals(String.valueOf(500))) {
									handler.sendEmptyMessage(2);
								} else if(statusCode.equals(String.valueOf(503))) {
									handler.sendEmptyMessage(503);
								} else if(statusCode.equals(String.valueOf(404)) || 
										statusCode.equals(String.valueOf(401)) || 
										statusCode.equals(String.valueOf(405))) {
									//Nothing. Response doesn't need to be handled
								} else {
									// Any other text is taken as the response body and forwarded
									// as the obj of a what 0 message.
									String response = String.valueOf(msg.obj);
									handler.obtainMessage(0, response).sendToTarget();
								}
							}
						}
					}
				});
	}

	//Call the server to set push notification permissions
	public void setPushNotificationPermissions(final Handler handler, boolean allowComment, boolean allowMessage, boolean allowWarranty, boolean allowFollower) {
		// pushSettings names both the endpoint path and the prefix of the configuration key read
		// after a successful save.
		String url = AppHelpers.appendPath(mApp, "pushSettings", new StringBuilder().append(getServerPath()));
		JSONObject json = new JSONObject();
		// The four flags go into the body as booleans next to the user id. A JSONException stops
		// filling at the failing put, and the request is sent with whatever was already set.
		try {
			json.put("userId", UserSingleton.get().getUser().getUserId());
			json.put("allowComment", allowComment);
			json.put("allowMessage", allowMessage);
			json.put("allowWarranty", allowWarranty);
			json.put("allowFollower", allowFollower);
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// Same status mapping as the read call, except that success sends what 0 without a payload
		// and then clears cached responses.
		VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
				"POST", url, json, true, AppHelpers.getApiKey(), AppHelpers.getUserId(), AppHelpers.getUserId(),
				socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 0) {
							if(msg.obj != null) {
								String statusCode = String.valueOf(msg.obj);
								if(statusCode.equals(String.valueOf(500))) {
									handler.sendEmptyMessage(2);
								} else if(statusCode.equals(String.valueOf(503))) {
									handler.sendEmptyMessage(503);
								} else if(statusCode.equals(String.valueOf(404)) || 
										statusCode.equals(String.valueOf(401)) || 
										statusCode.equals(String.valueOf(405))) {
									//Nothing. Response doesn't need to be handled
								} else {
									// The caller is notified first; the cache clearing below runs
									// afterwards on this same handler thread.
									handler.sendEmptyMessage(0);
									//invalidate cache
									String[] toInvalidate = mApp.getReader().getArrayFromKey("pushSettings." + TO_INVALIDATE);
									for(String path : toInvalidate) {
										// The checks run in order and the first matching substring
										// wins. A path containing both explore and routes/list is
										// treated as explore, and routes/list is tested before
										// routes/details.
										if(path.contains("explore")) {
											// Explore responses are cached per page with suffixes
											// _1, _2 and so on. Clearing walks pages from 1 and
											// stops at the first missing entry or after page 99.
											// For example, with pages 1 and 2 cached and page 3
											// absent, two entries are removed.
											int index = 1;
											Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
											while(index < 100) {
												String cacheKey = getServerPath() + path + "_" + UserSingleton.get().getUser().getUserId() + "_" + index;
												if(cache.get(cacheKey) == null) {
													break;
												} else {
													VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), cacheKey);
												}
												index++;
											}
										} else if(path.contains("routes/list")) {
											// Route lists are keyed by the first day of the
											// current month, so only the current month's entry is
											// cleared and other months stay cached.
											final int month = DateHelper.currentMonthAsInt();
											final int year = DateHelper.currentYear();
											final String date = String.valueOf(DateHelper.firstDayOfMonth(month, year));
											VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + path + "_" + UserSingleton.get().getUser().getUserId() + "_" + date);
										} else if (path.contains("bike/details")) {
											// getContentIdAndUserId is called with 3 here, 1 for
											// achievements and 2 for route details. Element 1 of
											// its result goes into the key, then element 0 is
											// passed with the key to appendAndInvalidateCache.
											int[] contentIdAndUserId = cacheDao.getContentIdAndUserId(3);
											VolleyRestHelper instance = VolleyRestHelper.getInstance();
											Context context = ApplicationSingleton.getApplication().getContext();
											StringBuilder cacheKey = new StringBuilder();
											AppHelpers.appendServerPathAndTwo(cacheKey, path, "_");
											AppHelpers.appendAndInvalidateCache(cacheKey.append(contentIdAndUserId[1]).append("_"), contentIdAndUserId[0], instance, context);
										} else if (path.contains("achievements/details")) {
											int[] contentIdAndUserId = cacheDao.getContentIdAndUserId(1);
											VolleyRestHelper instance = VolleyRestHelper.getInstance();
											Context context = ApplicationSingleton.getApplication().getContext();
											StringBuilder cacheKey = new StringBuilder();
											AppHelpers.appendServerPathAndTwo(cacheKey, path, "_");
											AppHelpers.appendAndInvalidateCache(cacheKey.append(contentIdAndUserId[1]).append("_"), contentIdAndUserId[0], instance, context);
										} else if (path.contains("routes/details")) {
											int[] contentIdAndUserId = cacheDao.getContentIdAndUserId(2);
											VolleyRestHelper instance = VolleyRestHelper.getInstance();
											Context context = ApplicationSingleton.getApplication().getContext();
											StringBuilder cacheKey = new StringBuilder();
											AppHelpers.appendServerPathAndTwo(cacheKey, path, "_");
											AppHelpers.appendAndInvalidateCache(cacheKey.append(contentIdAndUserId[1]).append("_"), contentIdAndUserId[0], instance, context);
										} else {
											// Every other listed path has a single entry keyed by
											// server path, path and user id.
											VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + path + "_" + UserSingleton.get().getUser().getUserId());
										}
									}
								}
							} else {
								// A success with no body takes the same route: notify with what 0,
								// then clear the listed caches.
								handler.sendEmptyMessage(0);
								//invalidate cache
								String[] toInvalidate = mApp.getReader().getArrayFromKey("pushSettings." + TO_INVALIDATE);
								for(String path : toInvalidate) {
									if(path.contains("explore")) {
										int index = 1;
										Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
										while(index < 100) {
											String cacheKey = getServerPath() + path + "_" + UserSingleton.get().getUser().getUserId() + "_" + index;
											if(cache.get(cacheKey) == null) {
												break;
											} else {
												VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), cacheKey);
											}
											index++;
										}
									} else if(path.contains("routes/list")) {
										final int month = DateHelper.currentMonthAsInt();
										final int year = DateHelper.currentYear();
										final String date = String.valueOf(DateHelper.firstDayOfMonth(month, year));
										VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + path + "_" + UserSingleton.get().getUser().getUserId() + "_" + date);
									} else if (path.contains("bike/details")) {
										int[] contentIdAndUserId = cacheDao.getContentIdAndUserId(3);
										VolleyRestHelper instance = VolleyRestHelper.getInstance();
										Context context = ApplicationSingleton.getApplication().getContext();
										StringBuilder cacheKey = new StringBuilder();
										AppHelpers.appendServerPathAndTwo(cacheKey, path, "_");
										AppHelpers.appendAndInvalidateCache(cacheKey.append(contentIdAndUserId[1]).append("_"), contentIdAndUserId[0], instance, context);
									} else if (path.contains("achievements/details")) {
										int[] contentIdAndUserId = cacheDao.getContentIdAndUserId(1);
										VolleyRestHelper instance = VolleyRestHelper.getInstance();
										Context context = ApplicationSingleton.getApplication().getContext();
										StringBuilder cacheKey = new StringBuilder();
										AppHelpers.appendServerPathAndTwo(cacheKey, path, "_");
										AppHelpers.appendAndInvalidateCache(cacheKey.append(contentIdAndUserId[1]).append("_"), contentIdAndUserId[0], instance, context);
									} else if (path.contains("routes/details")) {
										int[] contentIdAndUserId = cacheDao.getContentIdAndUserId(2);
										VolleyRestHelper instance = VolleyRestHelper.getInstance();
										Context context = ApplicationSingleton.getApplication().getContext();
										StringBuilder cacheKey = new StringBuilder();
										AppHelpers.appendServerPathAndTwo(cacheKey, path, "_");
										AppHelpers.appendAndInvalidateCache(cacheKey.append(contentIdAndUserId[1]).append("_"), contentIdAndUserId[0], instance, context);
									} else {
										VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + path + "_" + UserSingleton.get().getUser().getUserId());
									}
								}
							}
						}
					}
				});
	}
}
