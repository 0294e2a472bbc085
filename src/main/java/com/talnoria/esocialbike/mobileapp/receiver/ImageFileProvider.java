/*
 * Exposes files through FileProvider but rewrites the metadata it reports. The parent query builds
 * the cursor, and query copies that cursor's first row into a new cursor with the same column
 * names. In the copy, the display name is forced to end in ".jpg" and the size is kept, while
 * every other column is left null.
 */
package com.talnoria.esocialbike.mobileapp.receiver;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import app.util.AppHelpers;

public class ImageFileProvider extends FileProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Let FileProvider query normally
        MatrixCursor cursor = (MatrixCursor) super.query(uri, projection, selection, selectionArgs, sortOrder);

        MatrixCursor result = new MatrixCursor(cursor.getColumnNames(), 1);
        if (cursor.moveToFirst()) {
            String[] arr = cursor.getColumnNames();
            Object[] row = new Object[arr.length];
            Object value;
            int index = 0;
            for (String col : arr) {
                int columnIndex = cursor.getColumnIndexOrThrow(col);
                // Reset for each column, so any column other than display name and size is written
                // to the row as null.
                value = null;
                if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                    // modify filename
                    String filename = cursor.getString(columnIndex);
                    // A name already ending in ".jpg" is kept as it is. The check is
                    // case-sensitive, so a name ending in ".JPG" still goes through concatStrings.
                    if (!filename.endsWith(".jpg")) {
                        filename = AppHelpers.concatStrings(filename, ".jpg");
                    }
                    value = filename;
                } else if (OpenableColumns.SIZE.equals(col)) {
                    value = cursor.getLong(columnIndex);
                }

                row[index++] = value;
            }
            result.addRow(row);
        }
        // The source cursor is closed once its row has been copied, and only the new cursor is
        // returned.
        cursor.close();
        return result;
    }

}
