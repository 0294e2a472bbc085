package com.talnoria.esocialbike.mobileapp.lib.localdbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

/**
 * Owns the local SQLite database of the app and creates its tables. The DAOs reach the database
 * through getInstance().getSQLiteDB().
 */
public class SQLiteManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "esocialbike.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteManager instance;

    private SQLiteManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The manager is bound to the application context on first use.
     */
    public static synchronized SQLiteManager getInstance() {
        if (instance == null) {
            instance = new SQLiteManager(ApplicationSingleton.getApplication().getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the writable database, or null when it cannot be opened.
     */
    public SQLiteDatabase getSQLiteDB() {
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A bike is known once per user; the first insert keeps its inUse and scaleFactor.
        db.execSQL("CREATE TABLE UserBike (btName TEXT NOT NULL, serial TEXT NOT NULL, appId TEXT NOT NULL, "
                + "inUse INTEGER NOT NULL DEFAULT 0, isPlus INTEGER NOT NULL DEFAULT 0, scaleFactor INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (serial, appId))");
        db.execSQL("CREATE TABLE Command (serial TEXT NOT NULL, code TEXT NOT NULL, UNIQUE (serial, code))");
        // At most one stored login.
        db.execSQL("CREATE TABLE LoginInfo (userId TEXT, email TEXT, password TEXT, fbId TEXT, apiKey TEXT, loginType TEXT NOT NULL)");
        // Event logs read from the battery and not yet accepted by the server.
        db.execSQL("CREATE TABLE NewLogEvent (id INTEGER PRIMARY KEY AUTOINCREMENT, serial TEXT NOT NULL, log TEXT NOT NULL, "
                + "retryCounter INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE LogEvent (serial TEXT NOT NULL, type TEXT, timestamp INTEGER, voltage REAL, temp1 REAL, temp2 REAL, "
                + "aSoc REAL, rSoc REAL, cellWorstCase INTEGER, barcode TEXT, sequenceNumber INTEGER)");
        // The last content opened of each type, whose cached pages are invalidated on changes.
        db.execSQL("CREATE TABLE CachedContents (contentType INTEGER PRIMARY KEY, contentId TEXT NOT NULL, userId TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
