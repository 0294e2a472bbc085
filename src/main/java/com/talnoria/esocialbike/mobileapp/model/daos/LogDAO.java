package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.talnoria.esocialbike.mobileapp.model.entities.LogEventEntity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the NewLogEvent table, which keeps the event logs read from a battery until the
 * server has accepted them, and to the LogEvent table of single events. When the database handle
 * is null, every method does nothing and returns its default.
 */
public class LogDAO extends BaseDAO {

    private static final String NEW_LOG_EVENT = "NewLogEvent";

    /**
     * Stores an event log of the bike with this serial as pending, with a retry counter of 0.
     */
    public void insertNewLog(JSONObject log, String serial) {
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null && log != null && serial != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("serial", serial);
            contentValues.put("log", log.toString());
            contentValues.put("retryCounter", 0);
            try {
                db.insert(NEW_LOG_EVENT, null, contentValues);
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
    }

    /**
     * Returns the oldest pending log of the bike as {id, log JSON, retry counter}, or an empty
     * array when there is none.
     */
    public String[] getNewEvents(String serial) {
        String[] event = new String[0];
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null && serial != null) {
            try (Cursor c = db.rawQuery("SELECT id, log, retryCounter FROM NewLogEvent WHERE serial = ? ORDER BY id LIMIT 1",
                    new String[]{serial})) {
                if (c.moveToFirst()) {
                    event = new String[]{c.getString(0), c.getString(1), c.getString(2)};
                }
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
        return event;
    }

    /**
     * Stores the number of failed sends of the pending log with this id.
     */
    public void updateRetryCounter(String id, int retryCounter) {
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null && id != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("retryCounter", retryCounter);
            try {
                db.update(NEW_LOG_EVENT, contentValues, "id = ?", new String[]{id});
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
    }

    /**
     * Deletes the oldest pending log of the bike with this serial: the one {@link #getNewEvents} gave to be sent;
     * the logs stored since stay pending.
     */
    public void deleteNewLogEvent(String serial) {
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null && serial != null) {
            try {
                db.delete(NEW_LOG_EVENT, "id = (SELECT MIN(id) FROM " + NEW_LOG_EVENT + " WHERE serial = ?)", new String[]{serial});
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
    }

    /**
     * Returns the stored events of the bike with this serial, oldest first; empty when there are
     * none.
     */
    public List<LogEventEntity> loadAllEvent(String serial) {
        List<LogEventEntity> events = new ArrayList<>();
        SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        if (db != null && serial != null) {
            try (Cursor c = db.rawQuery("SELECT type, timestamp, voltage, temp1, temp2, aSoc, rSoc, cellWorstCase, barcode, "
                    + "sequenceNumber FROM LogEvent WHERE serial = ? ORDER BY timestamp", new String[]{serial})) {
                while (c.moveToNext()) {
                    LogEventEntity event = new LogEventEntity();
                    event.setSerial(serial);
                    event.setType(c.getString(0));
                    event.setTimestamp(c.getLong(1));
                    event.setVoltage(c.getFloat(2));
                    event.setTemp1(c.getFloat(3));
                    event.setTemp2(c.getFloat(4));
                    event.setaSoc(c.getFloat(5));
                    event.setrSoc(c.getFloat(6));
                    event.setCellWorstCase(c.getInt(7));
                    event.setBarcode(c.getString(8));
                    event.setSequenceNumber(c.getInt(9));
                    events.add(event);
                }
            } catch (SQLiteException sqLiteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
            }
        }
        return events;
    }
}
