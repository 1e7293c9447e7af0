/*
 * Binds TablePicEntity to table_pic, so the inherited BaseDao methods can store and load picture
 * records. PicTable supplies the schema, and the anonymous RowMapper copies eight columns between
 * the entity and the database. Because the key column is createTime, the by-id methods of BaseDao
 * take a creation time as the id.
 */
package com.lanlevan.main.application.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.main.entity.picinfo.TablePicEntity;

public class PicDao extends BaseDao<TablePicEntity> {

    public PicDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected TableSchema createSchema() {
        return new PicTable();
    }

    @Override
    protected RowMapper<TablePicEntity> createMapper() {
        // Reads and writes the same eight columns and leaves out the other PicTable columns.
        // Inserts through this mapper therefore leave those columns null, and updateById(id,
        // entity) doesn't change them.
        return new RowMapper<TablePicEntity>() {
            @Override
            public TablePicEntity fromCursor(Cursor cursor) {
                // Looks up each column by name, so the result doesn't depend on the column order
                // in the cursor.
                TablePicEntity info = new TablePicEntity();

                info.setCreateTime(cursor.getLong(cursor.getColumnIndex(PicTable.CREATE_TIME)));
                info.setThumbnailRect(cursor.getString(cursor.getColumnIndex(PicTable.THUMBNAIL_RECT)));
                info.setPicpath(cursor.getString(cursor.getColumnIndex(PicTable.PIC_PATH)));
                info.setSmallPicPath(cursor.getString(cursor.getColumnIndex(PicTable.SMALL_PIC_PATH)));
                info.setPicName(cursor.getString(cursor.getColumnIndex(PicTable.PIC_NAME)));
                info.setTags(cursor.getString(cursor.getColumnIndex(PicTable.TAGS)));
                info.setAddress(cursor.getString(cursor.getColumnIndex(PicTable.ADDRESS)));
                info.setUploadid(cursor.getString(cursor.getColumnIndex(PicTable.UPLOAD_ID)));

                return info;
            }


            @Override
            public ContentValues toContentValues(TablePicEntity info) {
                ContentValues values = new ContentValues();

                // createTime is the table's primary key, so two entities with the same creation
                // time collide on insert, and insert then returns -1.
                values.put(PicTable.CREATE_TIME, info.getCreateTime());
                values.put(PicTable.THUMBNAIL_RECT, info.getThumbnailRect());
                values.put(PicTable.PIC_PATH, info.getPicpath());
                values.put(PicTable.ADDRESS, info.getAddress());
                values.put(PicTable.SMALL_PIC_PATH, info.getSmallPicPath());
                values.put(PicTable.PIC_NAME, info.getPicName());
                values.put(PicTable.TAGS, info.getTags());
                values.put(PicTable.UPLOAD_ID,info.getUploadid());

                return values;
            }
        };
    }
}
