/*
 * Converts between one table row and an entity of type T in both directions.
 */
package com.lanlevan.main.application.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

public interface EntityMapper<T> {
    T fromCursor(Cursor cursor);

    ContentValues toContentValues(T entity);
}
