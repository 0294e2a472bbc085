/*
 * Handles the server's reply to the automatic login started from the splash screen. A reply of "0"
 * counts as success: if the profile is incomplete, it opens CompleteInformationActivity prefilled
 * from the user in UserSingleton; otherwise it asks LoginLogic for the privacy policy and hands
 * the reply to PrivacyPolicyResponseListener. Any other reply logs out. When the request itself
 * fails, the user passed to the constructor is used as a fallback if it has an id; otherwise the
 * app logs out.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.AppUsageManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.CompleteInformationActivity;

/**
 * Callback responding when the server message containing if the login has been successful is received.
 * */
class LoginResponseListener implements VolleyResponseListener
{
    final SplashScreenActivity activity;
    final User user;

    /**
     * Class constructor.
     *
     * @param activity The activity.
     * @param user The user.
     */
    LoginResponseListener(SplashScreenActivity activity, User user)
    {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onResponseSuccess(String reqTag, String response)
    {
        // Success is only the exact string "0"; a reply such as "00" or " 0" takes the logout
        // branch.
        if(response.equals(String.valueOf(0)))
        {
            if(SplashScreenActivity.isProfileIncomplete(activity))
            {
                // The user needs to complete his information
                Intent intent = new Intent(activity, CompleteInformationActivity.class);
                intent.putExtra("EXTRA_SHOULD_UPDATE_INFO", true);
                intent.putExtra("EXTRA_AUTO_LOGIN", true);

                // Each extra is added only when the singleton user and that field exist, and name
                // and surname also skip empty strings, so the next screen gets no extra at all
                // rather than a null or empty one.
                if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getName() != null && !UserSingleton.get().getUser().getName().isEmpty())
                {
                    intent.putExtra("EXTRA_NAME", UserSingleton.get().getUser().getName());
                }
                if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getSurname() != null && !UserSingleton.get().getUser().getSurname().isEmpty())
                {
                    intent.putExtra("EXTRA_SURNAME", UserSingleton.get().getUser().getSurname());
                }
                if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getHeight() != null)
                {
                    intent.putExtra("EXTRA_HEIGHT", UserSingleton.get().getUser().getHeight());
                }
                if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getWeight() != null)
                {
                    intent.putExtra("EXTRA_WEIGHT", UserSingleton.get().getUser().getWeight());
                }
                // Only the user is checked here, because the metric flag is passed on exactly as
                // returned.
                if(UserSingleton.get().getUser() != null)
                {
                    intent.putExtra("EXTRA_IS_METRIC", UserSingleton.get().getUser().isMetric());
                }
                if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getBirthday() != null)
                {
                    // The birthday is sent as text formatted by FormatUtils with the activity as
                    // context, not as the raw value.
                    intent.putExtra("EXTRA_DATE_OF_BIRTH", FormatUtils.formatDate(UserSingleton.get().getUser().getBirthday(), activity));
                }
                if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getContactEmail() != null)
                {
                    intent.putExtra("EXTRA_EMAIL", UserSingleton.get().getUser().getContactEmail());
                }

                // Request code 4 identifies this screen's result in the splash activity's result
                // callback; the terms screen uses 3.
                activity.startActivityForResult(intent, 4);
            }
            else
            {
                LoginLogic.get().getPrivacyPolicy(new PrivacyPolicyResponseListener(activity));
            }

            // Reported for both the profile-completion and privacy-policy branches, before either
            // the started screen or the policy request has finished.
            AppUsageManager.get().onLoginSuccess();
        }
        else
        {
            activity.logoutAndGoToLogin();
        }
    }

    @Override
    public void onResponseError(String reqTag, int error)
    {
        // A failed request does not force a logout when the user held here has an id; that user is
        // treated as logged in.
        if(user.getUserId() != null)
        {
            // Stored in the singleton before the main page opens, so the same user is already set
            // when it starts.
            UserSingleton.get().setUser(user);
            activity.openMainPage();
            AppUsageManager.get().onLoginSuccess();
        }
        else
        {
            activity.logoutAndGoToLogin();
        }
    }

    @Override
    public void onResponseParsed(String reqTag, Object response)
    {
        // Not used
    }
}
