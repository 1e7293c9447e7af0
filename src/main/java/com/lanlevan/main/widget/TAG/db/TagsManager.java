/*
 * Stores a list of tag strings in a SQLite table opened through DetuDatabaseHelper and hands them
 * back in insertion order. getInstance builds one manager per application context, and its
 * constructor creates the table if it is missing, so getTags and updateTags can assume the table
 * exists. getTags reads every row ordered by the autoincrement id. updateTags deletes all rows and
 * inserts the new ones in one transaction, so a failure partway through leaves the old rows in
 * place.
 */
package com.lanlevan.main.widget.TAG.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.main.application.database.DetuDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved tags, kept in the "tags" table of DetuDB.db in the order they were given.
 */
public class TagsManager {

    private static TagsManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private TagsManager(Context context) {
        this.context = context;
        helper = new DetuDatabaseHelper(context);
        // Runs at construction, so the first getInstance call opens the database for writing on
        // the caller's thread.
        helper.getWritableDatabase().execSQL("create table if not exists " + TagsTable.TABLE_NAME + " ( "
                + TagsTable._ID + " integer primary key autoincrement, " + TagsTable.TAG + " text )");
    }

    /**
     * One instance per application context.
     */
    public static synchronized TagsManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing by identity rebuilds the manager whenever a call brings a context whose
        // application context differs from the stored one.
        if (instance == null || instance.context != appContext) {
            instance = new TagsManager(appContext);
        }
        return instance;
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<String>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TagsTable.TABLE_NAME, new String[]{TagsTable.TAG}, null, null, null, null,
                TagsTable._ID + " asc");
        while (cursor.moveToNext()) {
            tags.add(cursor.getString(0));
        }
        cursor.close();
        return tags;
    }

    /**
     * Replaces the saved tags with the given ones, in one transaction.
     */
    public void updateTags(String[] tags) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where clause removes every row.
            db.delete(TagsTable.TABLE_NAME, null, null);
            for (String tag : tags) {
                ContentValues values = new ContentValues();
                values.put(TagsTable.TAG, tag);
                db.insert(TagsTable.TABLE_NAME, null, values);
            }
            // Without this mark endTransaction rolls back, so an exception thrown before this
            // point, including a null array, leaves the previous tags.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
