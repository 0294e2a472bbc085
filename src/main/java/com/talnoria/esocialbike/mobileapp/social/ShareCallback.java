package com.talnoria.esocialbike.mobileapp.social;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Result of the Facebook share dialog, handed to the listener.
 */
class ShareCallback implements FacebookCallback<Sharer.Result> {

    private final FacebookManager.FacebookManagerShareListener listener;

    ShareCallback(FacebookManager manager, FacebookManager.FacebookManagerShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        listener.onFacebookShareSuccess(FacebookManager.SHARE_SUCCESS);
    }

    @Override
    public void onCancel() {
        listener.onFacebookShareCanceled();
    }

    @Override
    public void onError(FacebookException error) {
        listener.onFacebookShareError(error.getMessage());
    }
}
