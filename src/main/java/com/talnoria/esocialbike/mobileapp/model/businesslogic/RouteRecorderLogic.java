/*
 * Uploads a finished route to the navigationEnd endpoint at high priority, signed with the current
 * user's API key and id, and reports the outcome to the caller's Handler as a what code.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.request.routes.NavigationEndRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RouteRecorderLogic extends BaseLogic {
	
	public void saveRoute(NavigationEndRequest newModel, final Handler handler) {
		String url = AppHelpers.appendPath(mApp, "navigationEnd", new StringBuilder().append(getServerPath()));
		User user = UserSingleton.get().getUser();
		try {
			// The try covers building and queuing the request, including newModel.toJSON and the
			// user lookup; any exception there is logged and the caller gets what 500. The
			// callback runs later, outside this try.
			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
					"POST", url, newModel.toJSON(), true, user.getApiKey(), user.getUserId(), user.getUserId(),
					socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 0) {
								if(msg.obj != null) {
									String statusCode = String.valueOf(msg.obj);
									// All six listed error codes are reported as a single what
									// 500.
									if(statusCode.equals(String.valueOf(404)) || 
											statusCode.equals(String.valueOf(401)) || 
											statusCode.equals(String.valueOf(405)) ||
											statusCode.equals(String.valueOf(400)) ||
											statusCode.equals(String.valueOf(500)) ||
											statusCode.equals(String.valueOf(503))) {
										handler.obtainMessage(500).sendToTarget();
									} else {
										String response = String.valueOf(msg.obj);
										// Any other text is parsed as an integer and sent as the
										// what code, so a reply of 200 arrives as what 200.
										handler.sendEmptyMessage(Integer.parseInt(statusCode));
									}
								} else {
									// A reply with no object is reported as what 3.
									handler.obtainMessage(3).sendToTarget();
								}
							}
						}
					});
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			handler.obtainMessage(500).sendToTarget();
		}
	}
	
}
