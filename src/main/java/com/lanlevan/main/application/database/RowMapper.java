/*
 * Converts one entity into column values, and one cursor row back into an entity.
 */
package com.lanlevan.main.application.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface RowMapper<T> {

    ContentValues toContentValues(T info);

    T fromCursor(Cursor cursor);

}
