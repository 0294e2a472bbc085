/*
 * Keeps one lazily created, process-wide holder for the signed-in user and their login type. set
 * can replace or clear that holder, and the bike and unit helpers read from the user it holds.
 */
package com.talnoria.esocialbike.mobileapp.model.entities.singletons;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;

public class UserSingleton {

    private static UserSingleton instance;

    public static final int UNIT_KM = 1;
    public static final int UNIT_MI = 2;

    private String loginType;
    private User user;

    private UserSingleton() {

    }

    public static UserSingleton get() {
        if (instance == null)
            instance = new UserSingleton();
        return instance;
    }

    /**
     * Replaces the shared holder. Passing null makes the next get() create a fresh, empty one.
     */
    public static void set(UserSingleton instance) {
        UserSingleton.instance = instance;
    }

    public BikeEntity getCurrentBike() {
        return user != null ? user.getCurrentBike() : null;
    }

    public int getDistanceUnit() {
        // Defaults to kilometres when no user is set. Otherwise the unit comes from
        // AppHelpers.isMetricUnits, not from the user object.
        return (null == UserSingleton.get().getUser()) ? UNIT_KM : (AppHelpers.isMetricUnits() ? UNIT_KM : UNIT_MI);
    }

    public String getLoginType() {
        if (null == this.loginType) {
            // Loaded from UserDAO on first use and cached afterwards. A null result leaves the
            // cache empty, so the next call queries the DAO again.
            UserDAO dao = new UserDAO();
            this.loginType = dao.getLoginType();
        }
        return this.loginType;
    }

    public User getUser() {
        return this.user;
    }

    public boolean hasCurrentBike() {
        return getCurrentBike() != null;
    }

    public boolean isCurrentBike(String btName) {
        if (!hasCurrentBike())
            return false;
        // Calls getCurrentBike twice, so the user must not change between the check and the
        // comparison.
        return getCurrentBike().getBtName().equals(btName);
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
