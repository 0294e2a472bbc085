package com.talnoria.esocialbike.mobileapp.social;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;

/**
 * The login made to obtain the "user_friends" permission: once granted, the friend list is asked
 * for; otherwise the listener gets an error.
 */
class FriendListLoginListener implements FacebookManager.FacebookManagerLoginListener {

    private final FacebookManager manager;
    private final FacebookManager.FacebookManagerUserFriendsListener listener;

    FriendListLoginListener(FacebookManager manager, FacebookManager.FacebookManagerUserFriendsListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFacebookLoginSuccess(LoginFacebookRequest loginFacebookRequest) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && token.getPermissions().contains("user_friends")) {
            GraphRequest.newMyFriendsRequest(token, new FriendListRequestCallback(manager, listener)).executeAsync();
        } else {
            listener.onFacebookFriendListError("GENERIC_ERROR");
        }
    }

    @Override
    public void onFacebookLoginCanceled() {
        listener.onFacebookFriendListError("GENERIC_ERROR");
    }

    @Override
    public void onFacebookLoginError(String result) {
        listener.onFacebookFriendListError(result);
    }
}
