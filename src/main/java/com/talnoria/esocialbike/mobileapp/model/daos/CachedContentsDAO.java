package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Access to the CachedContents table, which records for each type of content (1 achievement,
 * 2 route, 3 bike) the content id and the viewing user id of the last detail page requested, so
 * its cached copy can be invalidated later. When the database handle is null, every method does
 * nothing and returns its default.
 */
public class CachedContentsDAO extends BaseDAO {

    /**
     * Records the content of this type that the user is viewing, replacing the one recorded before.
     */
    public void addContent(String userId, String contentId, int contentType) {
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null && userId != null && contentId != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("contentType", contentType);
            contentValues.put("contentId", contentId);
            contentValues.put("userId", userId);
            try {
                db.insertWithOnConflict("CachedContents", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
    }

    /**
     * Returns {contentId, userId} of the content of this type recorded last; both are 0 when there
     * is none, and an id that is not a number reads as 0.
     */
    public int[] getContentIdAndUserId(int contentType) {
        int[] ids = new int[2];
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null) {
            try (Cursor c = db.rawQuery("SELECT contentId, userId FROM CachedContents WHERE contentType = ?",
                    new String[]{String.valueOf(contentType)})) {
                if (c.moveToFirst()) {
                    ids[0] = c.getInt(0);
                    ids[1] = c.getInt(1);
                }
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
        return ids;
    }
}
