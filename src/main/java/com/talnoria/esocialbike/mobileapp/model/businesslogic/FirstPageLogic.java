/*
 * Chooses the app's first screen from the stored login state. With a stored login it logs in again
 * through LoginLogic, by email and password when the type is "eb" and by Facebook id otherwise,
 * and passes the result to a LoginResponseListener built with the caller's Handler and the stored
 * user. Without a stored login it sends the login activity class to the Handler and logs out of
 * Facebook.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;

import java.util.Locale;

public class FirstPageLogic {

    /**
     * With no stored login, the Handler receives a Message with what 0 and the Activity class as
     * obj; on the re-login paths, any messages come from LoginResponseListener.
     */
    public static void showFirstPage(Handler handler) {
        //Check for a logged user first
        UserDAO userDAO = new UserDAO();
        if (userDAO.isLoggedUser()) {
            String type = userDAO.getLoginType();
            User user = userDAO.getLoginInfo();
            // Any stored login type other than "eb" takes the Facebook path.
            if (type.equals("eb")) {
                LoginLogic.get().login(user.getEmail(), user.getPassword(), new LoginResponseListener(handler, user));
            } else {
                LoginFacebookRequest loginRequest = new LoginFacebookRequest();
                loginRequest.setFbId(user.getFbId());
                // The app name is lowercased with the default locale, the language comes from the
                // device's default locale, and the profile image URL is sent empty.
                String app = ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase();
                loginRequest.setApp(app);
                String currentLanguage = Locale.getDefault().getLanguage();
                loginRequest.setLanguage(currentLanguage);
                loginRequest.setProfileImageUrl("");


                LoginLogic.get().loginWithFacebook(loginRequest, new LoginResponseListener(handler, user));
            }
        } else {
            //Show login screen
            Class<?> cls = NewLoginActivity.class;

            // The Message is sent before the Facebook logout call, so the login screen request
            // does not wait on logout.
            handler.obtainMessage(0, cls).sendToTarget();

            //Log out from facebook to start clean
            FacebookManager.getInstance().logOut();

        }
    }
}
