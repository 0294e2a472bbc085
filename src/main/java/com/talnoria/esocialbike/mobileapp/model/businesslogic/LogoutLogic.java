package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.AppUsageManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.pushnotifications.PushNotificationsPreferences;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;

/**
 * This class is the logic for the logout process. It is in charge of reseting all the
 * data objects of the app.
 */
public class LogoutLogic extends BaseLogic {

    /**
     * This method is the one in charge of doing the whole logout process.
     * It performs the following actions:
     * <ul>
     * <li>Stop the usage timer and the user updates (if a user is logged)</li>
     * <li>Reset User info in the UserSingleton</li>
     * <li>Delete the login info in the DB</li>
     * <li>Clear notifications, diagnostic data and shared preferences</li>
     * <li>Reset route counters and delete the stored bike list</li>
     * </ul>
     */
    public void processLogout(Context context) {
        if (UserSingleton.get().getUser() != null) {
            AppUsageManager.get().stopUsageTimer(AppHelpers.getUserId(), AppHelpers.getApiKey(), UserSingleton.get().getUser().getFbId(), false);
            HTTPClientUtil.getInstance().stopUpdateUser();
        }
        UserSingleton.get().setUser(new User());
        UserDAO userDAO = new UserDAO();
        userDAO.deleteLoginInfo();
        PushNotificationsPreferences.get().clearDeliveredPushNotifications();
        DiagnosticDataPreferences.get().clearPreferences();
        SharedPreferenceManager.get().clear(context);
        ApplicationSingleton.getApplication().resetDiagnosticDataEntity();
        RouteCountersManager.getInstance().resetInstance();
        BikeListLogic.deleteBikeListFromDisk();
    }
}
