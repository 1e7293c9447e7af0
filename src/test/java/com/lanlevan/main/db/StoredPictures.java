package com.lanlevan.main.db;

import android.content.Context;
import android.database.Cursor;

/** For the old screens' tests: the local pictures (table_pic) start empty; the database outlives a test. */
public final class StoredPictures {

    private StoredPictures() {
    }

    public static void clear(Context context) {
        DetuDBManager db = DetuDBManager.getInstance(context);
        Cursor rows = db.selectPic();
        while (rows.moveToNext()) {
            db.deletePic(rows.getLong(rows.getColumnIndex("createTime")));
        }
        rows.close();
    }
}
