package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Access to the LoginInfo table, which keeps the credentials of the signed-in user for the
 * automatic login: user id, email, password, Facebook id, api key and login type ("eb" or
 * Facebook). When the database handle is null, every method does nothing and returns its default.
 */
public class UserDAO extends BaseDAO {

    private static final String LOGIN_INFO = "LoginInfo";

    /**
     * Replaces any stored login with the given user's credentials and login type.
     */
    public void setLoginInfo(User user, String loginType) {
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null && user != null && loginType != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("userId", user.getUserId());
            contentValues.put("email", user.getEmail());
            contentValues.put("password", user.getPassword());
            contentValues.put("fbId", user.getFbId());
            contentValues.put("apiKey", user.getApiKey());
            contentValues.put("loginType", loginType);
            try {
                db.beginTransaction();
                try {
                    db.delete(LOGIN_INFO, null, null);
                    db.insert(LOGIN_INFO, null, contentValues);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
    }

    public void deleteLoginInfo() {
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null) {
            try {
                db.delete(LOGIN_INFO, null, null);
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
    }

    /**
     * True when a login is stored.
     */
    public boolean isLoggedUser() {
        return getLoginType() != null;
    }

    /**
     * Returns the stored login type, or null when no login is stored.
     */
    public String getLoginType() {
        String loginType = null;
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null) {
            try (Cursor c = db.rawQuery("SELECT loginType FROM LoginInfo LIMIT 1", null)) {
                if (c.moveToFirst()) {
                    loginType = c.getString(0);
                }
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
        return loginType;
    }

    /**
     * Returns a user holding the stored id, email, password, Facebook id and api key, or null when
     * no login is stored.
     */
    public User getLoginInfo() {
        User user = null;
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null) {
            try (Cursor c = db.rawQuery("SELECT userId, email, password, fbId, apiKey FROM LoginInfo LIMIT 1", null)) {
                if (c.moveToFirst()) {
                    user = new User();
                    user.setUserId(c.getString(0));
                    user.setEmail(c.getString(1));
                    user.setPassword(c.getString(2));
                    user.setFbId(c.getString(3));
                    user.setApiKey(c.getString(4));
                }
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
        return user;
    }
}
