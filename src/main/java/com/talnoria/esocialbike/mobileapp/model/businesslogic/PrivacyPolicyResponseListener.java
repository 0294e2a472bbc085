/*
 * Turns the privacy-policy reply into a handler message: what 0 with MainPageActivity when the
 * request fails or the body is empty, and what 1 with the response text otherwise.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

final class PrivacyPolicyResponseListener implements VolleyResponseListener {

	final Handler handler;

	PrivacyPolicyResponseListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResponseError(String errorMessage, int errorCode) {
		handler.obtainMessage(0, MainPageActivity.class).sendToTarget();
	}

	@Override
	public void onResponseParsed(String tag, Object object) {
	}

	@Override
	public void onResponseSuccess(String tag, String response) {
		// A null response also takes the else branch, since "".equals(null) is false.
		if ("".equals(response)) {
			handler.obtainMessage(0, MainPageActivity.class).sendToTarget();
		} else {
			handler.obtainMessage(1, response).sendToTarget();
		}
	}
}
