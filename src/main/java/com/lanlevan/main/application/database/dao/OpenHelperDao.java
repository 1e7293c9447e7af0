/*
 * Supplies BaseDao with handles from a SQLiteOpenHelper; the helper is stored before initialize
 * opens the first handle.
 */
package com.lanlevan.main.application.database.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class OpenHelperDao<T>  extends BaseDao<T> {
    private SQLiteOpenHelper helper;

    public OpenHelperDao(SQLiteOpenHelper helper) {
        this.helper = helper;
        super.initialize();
    }

    @Override
    protected SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }
}
