/*
 * Reads and writes the local SQLite tables UserBike and Command, which hold paired bikes and their
 * stored diagnostic codes, through the shared database from SQLiteManager. Each method first
 * checks that the database is open, and most also check that their key arguments are non-null.
 * When a check fails, the method does nothing or returns an empty default: false, 0, an empty list
 * or an array of two nulls. Most SQLite errors are recorded to Crashlytics and swallowed, so
 * callers see the same defaults as for missing data. UserBike rows belong to an app user through
 * appId. getScaleFactor, insertScaleFactor and updateBikeBtName read that id from UserSingleton,
 * so a user must be signed in before they run.
 */
package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticDAO extends BaseDAO {

    /**
     * Table name used by the UserBike inserts and updates below; the SELECT strings spell it out
     * directly.
     */
    public static final String USER_BIKE = "UserBike";
    /**
     * Column that flags a plus bike; userHasPlusBikes reads it back as an integer and tests it
     * against 1.
     */
    public static final String IS_PLUS = "isPlus";

    /**
     * New bikes are stored with inUse 0, and setCurrentBike later sets the chosen bike to 1.
     */
    public void addBike(String btName, String serial, String userId, boolean isPlus) {
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (serial != null && btName != null && userId != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("btName", btName);
                contentValues.put("inUse", 0);
                contentValues.put("serial", serial);
                contentValues.put(DiagnosticDAO.IS_PLUS, isPlus);
                contentValues.put("appId", userId);
                try {
                    // With CONFLICT_IGNORE, an insert that violates a table constraint is skipped
                    // and the existing row stays unchanged.
                    SQLiteManager.getInstance().getSQLiteDB().insertWithOnConflict(DiagnosticDAO.USER_BIKE, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                } catch (SQLiteException sqLiteEx) {
                    FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                }
            }
        }
    }

    public void addCommand(String code, String serial){
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (serial != null && code != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("serial", serial);
                contentValues.put("code", code);
                try {
                    // Uses the same ignore-on-conflict insert for the Command table, so a row that
                    // clashes with an existing one is dropped.
                    SQLiteManager.getInstance().getSQLiteDB().insertWithOnConflict("Command", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                } catch (SQLiteException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    TalnoriaLogger.logError("eBikeException", "Add command failed");
                }
            }
        }
    }

    /**
     * Returns true when at least one UserBike row has this appId; moveToFirst already fails on an
     * empty result, so the count check only confirms it.
     */
    public boolean checkBike(String appId) {
        boolean bikeExist = false;

        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (appId != null) {
                Cursor cursor = null;
                String query = "SELECT * from UserBike where appId = ?";

                cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{appId});

                try {
                    if (cursor != null && cursor.moveToFirst()) {

                        int i = cursor.getCount();
                        if (i > 0) {
                            bikeExist = true;
                        }

                        cursor.close();
                    }

                } catch (SQLiteException sqLiteEx) {
                    FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return bikeExist;
    }

    /**
     * Builds one BikeEntity per row for the user, carrying only btName and whether inUse equals 1;
     * serial and isPlus are not read. The list is empty when the user has no bikes or an error
     * occurs.
     */
    public List<BikeEntity> getAllBikes(String userId) {
        List<BikeEntity> listBike = new ArrayList<>();
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (userId != null) {
                try {
                    Cursor c;
                    String query = "SELECT btName,inUse FROM UserBike WHERE appId = ?";
                    c = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{userId});

                    if (c != null) {
                        if (c.moveToFirst()) {
                            int i = c.getCount();
                            if (i > 0) {
                                do {
                                    BikeEntity b = new BikeEntity();
                                    String btName = c.getString(0);
                                    Integer inUse = c.getInt(1);
                                    b.setBtName(btName);
                                    // Any inUse value other than 1 counts as not current.
                                    if (inUse == 1)
                                        b.setIsCurrentBike(true);
                                    else
                                        b.setIsCurrentBike(false);

                                    listBike.add(b);
                                } while (c.moveToNext());
                            }
                        }
                        c.close();
                    }
                } catch (SQLiteException sqLiteEx) {
                    FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                }
            }
        }
        return listBike;
    }

    /**
     * The column order fixes the indexes read in getCommandList: index 0 is serial and index 1 is
     * code.
     */
    private static final String[] commandColumns = new String[]{"serial", "code"};

    public List<String> getCommandList(String serial) {
        List<String> list = new ArrayList<>();
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (serial != null) {
                try {
                    // The pattern wraps serial in %, so LIKE matches any stored serial that
                    // contains it as a substring, and SQLite's default LIKE ignores ASCII case:
                    // "AB12" also matches "xab123".
                    Cursor c = SQLiteManager.getInstance().getSQLiteDB().query(false, "Command", commandColumns, "serial like ?", new String[]{"%" + serial + "%"}, null, null, null, null);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            list = new ArrayList<>();

                            int i = c.getCount();
                            if (i > 0) {
                                do {
                                    // Only the code column (index 1) goes into the list, in the
                                    // cursor's row order.
                                    list.add(c.getString(1));
                                } while (c.moveToNext());
                            }
                        }
                        c.close();
                    }
                } catch (SQLiteException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    TalnoriaLogger.logError("eBikeException", "retreive command from db failed");
                }
            }
        }
        return list;
    }

    /**
     * Returns {serial, btName} for the user's bike with inUse = 1. If no bike is flagged, both
     * entries stay null; if several are flagged, the first row returned wins.
     */
    public String[] getCurrentBike(String userId) {
        String[] bike = new String[2];

        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (userId != null) {
                try {
                    Cursor c;
                    String query = "SELECT serial, btName FROM UserBike WHERE appId = ? AND inUse = 1";
                    c = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{userId});

                    if (c != null) {
                        if (c.moveToFirst()) {
                            bike[0] = c.getString(0);
                            bike[1] = c.getString(1);
                        }
                    }
                    c.close();
                } catch (SQLiteException sqLiteEx) {
                    FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                }
            }
        }

        return bike;
    }

    /**
     * Reads scaleFactor for this serial and the signed-in user. A result of 0 can mean no matching
     * row, a database error or a stored 0, and callers cannot tell these apart.
     */
    public int getScaleFactor(String serial) {
        int scaleFactor = 0;
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (serial != null) {
                Cursor cursor = null;
                try {
                    String query = "SELECT scaleFactor FROM UserBike WHERE serial = ? AND appId = ?";
                    // String.valueOf turns a null user id into the text "null" instead of binding
                    // null.
                    cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query,
                            new String[]{serial, String.valueOf(UserSingleton.get().getUser().getUserId())});

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int i = cursor.getCount();
                            if (i > 0) {
                                scaleFactor = cursor.getInt(0);
                                cursor.close();
                            }
                        }
                    }
                } catch (SQLiteException sqLiteEx) {
                    FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return scaleFactor;
    }

    /**
     * Updates rather than inserts, so it changes nothing unless addBike has already stored a row
     * for this serial and the signed-in user.
     */
    public void insertScaleFactor(String serial, int scaleFactor) {
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (serial != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("scaleFactor", scaleFactor);
                try {
                    SQLiteManager.getInstance().getSQLiteDB().update(DiagnosticDAO.USER_BIKE, contentValues, "serial = ? and appId = ?",
                            new String[]{serial, UserSingleton.get().getUser().getUserId()});
                } catch (SQLiteException sqLiteEx) {
                    FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                }
            }
        }
    }

    public void removeCommand(String code, String serial) {
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            try {
                // ?1 and ?2 are SQLite numbered parameters, bound to serial and code in array
                // order; this removes every Command row that matches both exactly.
                SQLiteManager.getInstance().getSQLiteDB().delete("Command", "serial = ?1 AND code = ?2", new String[]{serial, code});
            } catch (SQLiteException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                TalnoriaLogger.logError("eBikeException", "Remove command failed");
            }
        }
    }

    /**
     * Makes sure the bike is stored by calling addBike, then walks all of the user's rows, setting
     * inUse to 1 where btName equals the given name and 0 elsewhere. Example: rows (S1, "Alpha")
     * and (S2, "Beta") with btName "Beta" end as Alpha 0 and Beta 1.
     */
    public void setCurrentBike(String btName, String serial, String userId, boolean isPlus) {
        if (serial != null && btName != null) {
            if (SQLiteManager.getInstance().getSQLiteDB() != null) {
                if (userId != null) {
                    addBike(btName, serial, userId, isPlus);
                    try {
                        String query = "SELECT serial, btName FROM UserBike WHERE appId = ?";
                        Cursor c = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{userId});
                        if (c != null) {
                            if (c.moveToFirst()) {

                                int i = c.getCount();
                                if (i > 0) {
                                    String newSerial;
                                    String newBtName;
                                    do {
                                        newSerial = c.getString(0);
                                        newBtName = c.getString(1);
                                        ContentValues contentValues = new ContentValues();
                                        // Matching uses btName alone, so every row of this user
                                        // with that name is marked in use, whatever its serial.
                                        if (newBtName.equals(btName)) {
                                            contentValues.put("inUse", 1);
                                        } else
                                            contentValues.put("inUse", 0);

                                        // Each update finds its row by the btName, serial and
                                        // appId taken from the cursor row.
                                        SQLiteManager.getInstance().getSQLiteDB().update(DiagnosticDAO.USER_BIKE, contentValues, "btName = ? AND serial = ? AND appId = ?",
                                                new String[]{newBtName, newSerial, userId});
                                    } while (c.moveToNext());
                                }
                            }
                            c.close();
                        }
                    } catch (SQLiteException sqLiteEx) {
                        FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                    }
                }
            }
        }
    }

    /**
     * Renames the bike with this serial for the signed-in user; the update affects only an
     * existing row.
     */
    public void updateBikeBtName(String serial, String btName) {
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (serial != null && btName != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("btName", btName);
                try {
                    SQLiteManager.getInstance().getSQLiteDB().update(DiagnosticDAO.USER_BIKE, contentValues, "serial = ? and appId = ?",
                            new String[]{serial, UserSingleton.get().getUser().getUserId()});
                } catch (SQLiteException sqLiteEx) {
                    FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                }
            }
        }
    }

    // returns if there is at least one plus bike
    public boolean userHasPlusBikes(String userId) {
        List<BikeEntity> listBike = new ArrayList<>();
        boolean hasPlusBike = false;
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            if (userId != null) {
                try {
                    Cursor c;
                    // Scans every row and sets the flag when any isPlus equals 1. The result is
                    // false for a user with no rows, on a closed database or after an error.
                    String query = "SELECT isPlus FROM UserBike WHERE appId = ?";
                    c = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{userId});

                    if (c != null) {
                        if (c.moveToFirst()) {
                            int i = c.getCount();
                            if (i > 0) {
                                do {
                                    int isPlus = c.getInt(0);
                                    if (isPlus == 1) {
                                        hasPlusBike = true;
                                    }
                                } while (c.moveToNext());
                            }
                        }
                        c.close();
                    }
                } catch (SQLiteException sqLiteEx) {
                    FirebaseCrashlytics.getInstance().recordException(sqLiteEx);
                }
            }
        }
        return hasPlusBike;
    }

}
