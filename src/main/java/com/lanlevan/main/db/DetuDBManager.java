/*
 * Reads and writes picture rows in table_pic through one writable SQLiteDatabase held by a single
 * process-wide instance. Rows are found by createTime for lookup, update and delete, and by pId
 * for the status change. deletePic also removes the picture and thumbnail files whose paths the
 * row stores, reading them before the row is gone. Returned cursors stay open until the caller
 * closes them.
 */
package com.lanlevan.main.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevan.main.application.database.DetuDatabaseHelper;
import com.lanlevan.main.entity.picinfo.TablePicEntity;

import java.io.File;

public class DetuDBManager {

    private static DetuDBManager instance;

    /**
     * Only the first call's context builds the instance; later calls return that instance and
     * ignore their argument.
     */
    public static DetuDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DetuDBManager(context);
        }
        return instance;
    }

    private SQLiteDatabase sqliteDatabase;

    private DetuDBManager(Context context) {
        // DetuDatabaseHelper owns DetuDB.db (version 8, a table_pic holding every column of the
        // old layout too); opening the same file at DetuDBHelper's version 1 would be a downgrade.
        DetuDatabaseHelper dbHelper = new DetuDatabaseHelper(context);
        // Opened once here and shared by every method below for the life of the instance.
        sqliteDatabase = dbHelper.getWritableDatabase();
    }
	
	/**
	 * 查询所有图片
	 */
	public Cursor selectPic(){

		// All-null arguments select every column of every row, in no set order.
		Cursor c = sqliteDatabase.query(DetuDBHelper.TABLE_NAME, null, null, null, null, null, null);
		return c;
	}
	
	/**
	 * 根据createTime查找图片信息
	 * 
	 * @param createTime
	 */
	public Cursor getPic(long createTime){
		// createTime is bound as a string parameter; the cursor is empty when no row has that
		// value.
		Cursor cursor = sqliteDatabase.rawQuery("select pId,createTime,wapPath,status,picName," +
												"tags,thumbnailRect,marks,thumburl, picpath,smallpicpath,cameraMode from " + DetuDBHelper.TABLE_NAME 
												+ " where createTime=?", 
												new String[]{String.valueOf(createTime)});
		return cursor;
	}
	
	/**
	 * 添加图片
	 * 
	 * @param entity
	 */
	public void insertPicInfo(TablePicEntity entity){
		// Eleven column names and eleven placeholders, matched by position; thumburl is not
		// written here, and setPicInfo is the method in this class that sets it.
		sqliteDatabase.execSQL("INSERT INTO " + DetuDBHelper.TABLE_NAME + " (pId,createTime,wapPath,status,thumbnailRect,marks, picpath,tags,picName,smallpicpath,cameraMode"
								+") values (?,?,?,?,?,?,?,?,?,?,?)", 
								new Object[]{
									entity.getpId(),
									entity.getCreateTime(),
									entity.getWapPath(),
									entity.getStatus(),
									entity.getThumbnailRect(),
									entity.getMarks(),
									entity.getPicpath(),
									entity.getTags(),
									entity.getPicName(),
                                    entity.getSmallPicPath(),
                                    entity.getCameraMode()
				});
	}
	
	/**
	 * 根据createTime修改图片内容
	 * 
	 * @param entity
	 */
	public void setPicInfo(TablePicEntity entity){
		// Changes seven columns of the row whose createTime matches; picpath, smallpicpath,
		// thumbnailRect and cameraMode keep their values, and nothing changes when no row matches.
		sqliteDatabase.execSQL("update " + DetuDBHelper.TABLE_NAME 
								+ " set pId=? ,wapPath = ?,tags =?,picName =?,marks =?,status =?,thumburl =?" 
								+ " where createTime =?", new Object[]{
										entity.getpId(),
										entity.getWapPath(),
										entity.getTags(),
										entity.getPicName(),
										entity.getMarks(),
										entity.getStatus(),
										entity.getThumburl(),
										entity.getCreateTime()
					});
	}

	/**
	 * 根据pid将图片的状态改为本地
	 * 
	 * @param pid
	 */
	public void setPhotoToLocal(String pid) {
		// STATUS_LOCAL is joined into the SQL text while pid is bound, and every row with that pId
		// is updated.
		sqliteDatabase.execSQL("update " + DetuDBHelper.TABLE_NAME 
								+ " set status =" + TablePicEntity.STATUS_LOCAL + " where "
								+ "pId" + "= ?", 
								new String[]{pid});
	}
	
	/**
	 * 根据createTime删除图片和缓存
	 * 
	 * @param createTime
	 */
	public void deletePic(long createTime) {
		// The file paths are read first because the row holding them is deleted below.
		Cursor cursor = getPic(createTime);
		if(cursor.moveToFirst()) {
			String picpath = cursor.getString(cursor.getColumnIndex("picpath"));
			String smallPicPath = cursor.getString(cursor.getColumnIndex("smallpicpath"));
			// File.delete returns false for a missing file and that result is not checked, so the
			// row is deleted either way.
			new File(picpath).delete(); //删除图片
			new File(smallPicPath).delete(); //删除缩略图
		}
		cursor.close();
		sqliteDatabase.execSQL("DELETE FROM " + DetuDBHelper.TABLE_NAME
				+ " where createTime =?",
				new String[]{String.valueOf(createTime)});
	}
}
