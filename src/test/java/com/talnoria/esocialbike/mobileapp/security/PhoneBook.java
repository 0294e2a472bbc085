/*
 * Serves an in-memory contacts table to content queries. add() writes two rows per contact: a name
 * row and a phone row. query() reads those rows back, narrowing to phone rows when asked for
 * Phone.CONTENT_URI. onCreate must run before add or query because it creates the database and
 * table that both use. Resolver writes are refused.
 */
package com.talnoria.esocialbike.mobileapp.security;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * The phone's contacts as the device's contacts provider holds them: one data row per phone number and per
 * structured name of a contact, queried through {@link ContactsContract.Data} and {@link Phone#CONTENT_URI}.
 */
public class PhoneBook extends ContentProvider {

    /**
     * In-memory database that holds the one data table; it exists only after onCreate.
     */
    private SQLiteDatabase data;
    /**
     * Last contact id handed out; it starts at 0, so the first added contact gets id 1 and lookup
     * key "lookup1".
     */
    private long lastContactId;

    @Override
    public boolean onCreate() {
        data = SQLiteDatabase.create(null);
        data.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, lookup TEXT, mimetype TEXT,"
                + " display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT, photo_thumb_uri TEXT)");
        return true;
    }

    /** Adds a contact with a given and a family name and one phone number. */
    public void add(String givenName, String familyName, String number) {
        long contactId = ++lastContactId;
        String displayName = givenName + " " + familyName;
        // The name row keeps the given name in data2 and the family name in data3, the
        // StructuredName columns. Both rows share contact_id, lookup and display_name; for
        // example, given "A" and family "B" gives display_name "A B".
        data.execSQL("INSERT INTO data (contact_id, lookup, mimetype, display_name, data2, data3) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{contactId, "lookup" + contactId, StructuredName.CONTENT_ITEM_TYPE, displayName, givenName, familyName});
        // The phone row holds the number in data1, the Phone.NUMBER column, and leaves data2 and
        // data3 null.
        data.execSQL("INSERT INTO data (contact_id, lookup, mimetype, display_name, data1) VALUES (?, ?, ?, ?, ?)",
                new Object[]{contactId, "lookup" + contactId, Phone.CONTENT_ITEM_TYPE, displayName, number});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For Phone.CONTENT_URI the caller's selection and arguments are replaced by a filter on
        // the phone mimetype. Any other URI runs the caller's selection over all rows, name rows
        // included.
        if (uri.equals(Phone.CONTENT_URI)) {
            return data.query("data", projection, "mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE}, null, null, sortOrder);
        }
        return data.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows enter only through add(); insert, delete and update all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
