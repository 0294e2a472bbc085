package com.talnoria.esocialbike.mobileapp.social;

import com.facebook.GraphResponse;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Answer of the Facebook friend list request: the ids of the friends go to the listener.
 */
class FriendListRequestCallback implements GraphRequest.GraphJSONArrayCallback {

    private final FacebookManager.FacebookManagerUserFriendsListener listener;

    FriendListRequestCallback(FacebookManager manager, FacebookManager.FacebookManagerUserFriendsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted(JSONArray friends, GraphResponse response) {
        if (friends == null) {
            listener.onFacebookFriendListError("GENERIC_ERROR");
            return;
        }
        List<String> friendIds = new ArrayList<>();
        for (int i = 0; i < friends.length(); i++) {
            friendIds.add(friends.optJSONObject(i).optString("id"));
        }
        listener.onFacebookFriendListSuccess(friendIds);
    }
}
