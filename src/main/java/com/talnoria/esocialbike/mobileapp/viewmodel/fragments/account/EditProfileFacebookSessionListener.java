/*
 * Reacts to a Facebook login from the edit-profile screen. The fragment fetches the Facebook
 * profile only when the session's Facebook user id matches the stored user's fbId, ignoring case.
 * Otherwise it logs out of Facebook, so a different account does not stay signed in. Errors and
 * cancels are ignored.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;

class EditProfileFacebookSessionListener implements FacebookManager.FacebookManagerLoginListener {
    final EditProfileFragment fragment;
    EditProfileFacebookSessionListener (EditProfileFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onFacebookLoginSuccess(LoginFacebookRequest request) {
        // The session id is checked for null first, and short-circuiting then skips the
        // comparison, which leads to a logout.
        if(FacebookManager.getSessionFBUserId() != null && UserSingleton.get().getUser().getFbId().equalsIgnoreCase(FacebookManager.getSessionFBUserId())){
            EditProfileFragment.requestFacebookMe(fragment);
        } else {
            FacebookManager.getInstance().logOut();
        }
    }

    @Override
    public void onFacebookLoginError(String errorMessage) {

    }

    @Override
    public void onFacebookLoginCanceled() {

    }
}
