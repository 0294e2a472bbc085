package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

import app.util.AppHelpers;

/**
 * Reply to the answer given, from a notification, to a follow request: once it is stored the
 * list is loaded again from its first page, so it shows the new follower.
 */
class FollowApprovalListener implements VolleyResponseListener {

    final SocialFollowActivity activity;

    FollowApprovalListener(SocialFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String tag, String response) {
        activity.nextPage = 1;
        activity.loadedCount = 0;
        activity.loadFollows(true);
    }

    @Override
    public void onResponseParsed(String tag, Object data) {
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
    }
}
