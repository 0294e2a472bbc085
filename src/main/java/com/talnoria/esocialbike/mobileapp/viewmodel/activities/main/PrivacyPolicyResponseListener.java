/*
 * Handles the privacy-policy reply that follows a successful login. An empty reply or any request
 * error goes straight to the main page. A non-empty reply starts loading the user's personal page
 * and bike list, then opens TermsConsentActivity with request code 3 so the user can accept the
 * terms.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;

/**
 * <p>Callback for {@code LoginLogic.getPrivacyPolicy} responding when the server message containing
 * the privacy policy has been received.
 * */
class PrivacyPolicyResponseListener implements VolleyResponseListener
{
    final SplashScreenActivity activity;

    /**
     * Class constructor.
     *
     * @param activity the activity
     */
    PrivacyPolicyResponseListener(SplashScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String reqTag, String response)
    {
        // The literal comes first, so a null reply takes the else branch instead of throwing.
        if("".equals(response))
        {
            activity.openMainPage();
        }
        else
        {
            // This needs a user in UserSingleton. The loads start before the terms screen opens,
            // so they run while it is shown.
            HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());
            activity.loadBikeList();

            // show privacy policy request
            Intent intent = new Intent(activity, TermsConsentActivity.class);
            activity.startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onResponseError(String reqTag, int error)
    {
        // A failed policy request does not block entry; the main page opens as if there were no
        // new policy.
        activity.openMainPage();
    }

    @Override
    public void onResponseParsed(String reqTag, Object response)
    {
        // not used
    }
}
