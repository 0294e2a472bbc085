/*
 * Receives the result of the content-detail request started when a row of type 20–22 is tapped. It
 * closes the progress dialog shown by the fragment. On error it shows a server-error toast. On a
 * parsed response it opens the post detail screen, passing the content id and the response
 * serialized to JSON with Gson. The built intent is stored in the one-element array shared with
 * the fragment.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.notifications;

import app.util.AppHelpers;

import android.content.Intent;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentDetailResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.google.gson.Gson;

class SocialDetailListener implements VolleyResponseListener {
    final NewNotificationsFragment activity;
    final ProgressDialog progressDialog;
    final Intent[] i;
    final NotificationEntity entry;

    SocialDetailListener(NewNotificationsFragment activity, ProgressDialog progressDialog, Intent[] i, NotificationEntity entry) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.i = i;
        this.entry = entry;
    }

    /**
     * Closes the dialog only if it is still showing, since it may already have been dismissed.
     */
    @Override
    public void onResponseError(String error, int responseCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismissAllowingStateLoss();
        }
        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
    }

    /**
     * Navigation waits for the parsed callback, so the raw result is ignored.
     */
    @Override
    public void onResponseSuccess(String resultData, String entityTag) {
    }

    @Override
    public void onResponseParsed(String s, Object responseParsed) {
        // The dialog is closed before the detached check, so it never stays open after the
        // fragment leaves its activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismissAllowingStateLoss();
        }
        final SocialContentDetailResponse detailResponse = (SocialContentDetailResponse) responseParsed;
        if (activity.getActivity() == null) {
            return;
        }

        i[0] = new Intent(activity.getActivity(), SocialPostDetailActivity.class);
        i[0].putExtra("EXTRA_CONTENT_ID", entry.getContentId());
        i[0].putExtra("EXTRA_CONTENT_RESPONSE", new Gson().toJson(detailResponse, SocialContentDetailResponse.class));
        activity.startActivity(i[0]);
    }
}
