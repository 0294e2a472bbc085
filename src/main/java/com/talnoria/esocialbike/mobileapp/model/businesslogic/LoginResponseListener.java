/*
 * Volley listener for a login request that picks the next screen by posting a what-0 message to
 * the handler, carrying the target Activity class. A "0" success body moves on to fetching the
 * privacy policy through PrivacyPolicyResponseListener with the same handler. Other bodies send
 * the user to NewLoginActivity and log out through FacebookManager.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.AppUsageManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

final class LoginResponseListener implements VolleyResponseListener {

	final Handler handler;
	final User user;

	LoginResponseListener(Handler handler, User user){
		this.handler = handler;
		this.user = user;
	}

	@Override
	public void onResponseError(String errorMessage, int errorCode) {
		// On a failed request, a user that already has an id is still stored in UserSingleton and
		// sent to MainPageActivity.
		if ((user.getUserId() != null)) {
			UserSingleton.get().setUser(user);
			handler.obtainMessage(0, MainPageActivity.class).sendToTarget();
			AppUsageManager.get().onLoginSuccess();
		} else {
			handler.obtainMessage(0, NewLoginActivity.class)
					.sendToTarget();
			FacebookManager.getInstance().logOut();
		}
	}

	@Override
	public void onResponseParsed(String tag, Object object) {
	}

	@Override
	public void onResponseSuccess(String tag, String response) {
		// Only the exact body "0" counts as success; for example "00" goes to the login screen.
		if (response.equals((String.valueOf(0)))) {
			LoginLogic.get().getPrivacyPolicy(new PrivacyPolicyResponseListener(handler));
			AppUsageManager.get().onLoginSuccess();
		} else {
			handler.obtainMessage(0, NewLoginActivity.class)
					.sendToTarget();
			FacebookManager.getInstance().logOut();
		}
	}
}
