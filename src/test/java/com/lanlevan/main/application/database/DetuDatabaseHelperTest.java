/*
 * Checks that DetuDatabaseHelper upgrades a database file first written by the older DetuDBHelper
 * to schema version 8, keeping its rows. Each test seeds the file through DetuDBHelper and closes
 * it, then opens it with DetuDatabaseHelper so the upgrade path runs, and inspects tables with the
 * helper's getColumnNames. The order matters: the old helper must create and close the file first,
 * or the new helper would find no earlier file to upgrade.
 */
package com.lanlevan.main.application.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevan.main.db.DetuDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetuDatabaseHelperTest {

    @Test
    public void versionOneFileIsMovedToVersionEightKeepingItsPictures() {
        SQLiteDatabase v1 = new DetuDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("createTime", 1234L);
        values.put("picName", "PANO_old");
        values.put("wapPath", "http://127.0.0.1/old");
        // The row with createTime 1234 is the one the query at the end looks up, proving that
        // existing pictures survive the move.
        v1.insert(DetuDBHelper.TABLE_NAME, null, values);
        v1.close();

        DetuDatabaseHelper helper = new DetuDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(8, db.getVersion());
        List<String> picColumns = helper.getColumnNames(db, PicTable.TABLE_NAME);
        assertTrue(picColumns.containsAll(java.util.Arrays.asList("GPSLocation", "address", "uploadid")));
        // wapPath was written into the old table but must be absent now, so the upgrade removes
        // that column while keeping the row's other values.
        assertFalse(picColumns.contains("wapPath"));
        assertTrue(helper.getColumnNames(db, UserTable.TABLE_NAME).contains("email"));
        Cursor cursor = db.rawQuery("select picName from table_pic where createTime = ?", new String[]{"1234"});
        assertTrue(cursor.moveToFirst());
        assertEquals("PANO_old", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void versionTwoFileWithItsGpsColumnIsMovedToVersionEight() {
        SQLiteDatabase v2 = new DetuDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Adding GPSLocation and stamping version 2 by hand yields a file shaped like the second
        // schema, so the upgrade must start from 2; adding GPSLocation a second time would fail as
        // a duplicate column.
        v2.execSQL("alter table " + DetuDBHelper.TABLE_NAME + " add GPSLocation text");
        v2.setVersion(2);
        v2.close();

        DetuDatabaseHelper helper = new DetuDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(8, db.getVersion());
        assertTrue(helper.getColumnNames(db, PicTable.TABLE_NAME).containsAll(java.util.Arrays.asList("address", "uploadid")));
        assertTrue(helper.getColumnNames(db, UserTable.TABLE_NAME).contains("email"));
    }
}
