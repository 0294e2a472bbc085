package com.talnoria.esocialbike.mobileapp.social;

import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;

/**
 * A Facebook login listener that only wants to know how the interaction ended.
 */
public abstract class FacebookInteractionCallback implements FacebookManager.FacebookManagerLoginListener {

    /** What succeeded. */
    public enum SuccessAction {
        LOGIN
    }

    /** Why it failed: another Facebook account than the user's, or any other error. */
    public enum FacebookError {
        FB_ID_ERROR,
        GENERIC_ERROR
    }

    public abstract void onSuccess(SuccessAction action);

    public abstract void onError(FacebookError error);

    public abstract void onCancel();

    @Override
    public void onFacebookLoginSuccess(LoginFacebookRequest loginFacebookRequest) {
        onSuccess(SuccessAction.LOGIN);
    }

    @Override
    public void onFacebookLoginCanceled() {
        onCancel();
    }

    @Override
    public void onFacebookLoginError(String result) {
        onError(FacebookManager.FB_ID_ERROR.equals(result) ? FacebookError.FB_ID_ERROR : FacebookError.GENERIC_ERROR);
    }
}
