package com.talnoria.esocialbike.mobileapp.social;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Result of a Facebook login: on success the user's Facebook profile is asked for and handed to
 * the listener.
 */
class LoginCallback implements FacebookCallback<LoginResult> {

    private final FacebookManager.FacebookManagerLoginListener listener;

    LoginCallback(FacebookManager manager, FacebookManager.FacebookManagerLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        FacebookManager.doMeRequest(listener);
    }

    @Override
    public void onCancel() {
        listener.onFacebookLoginCanceled();
    }

    @Override
    public void onError(FacebookException error) {
        listener.onFacebookLoginError("GENERIC_ERROR");
    }
}
