/*
 * Defines the SQLite file name, version and the table_pic schema, and creates that table the first
 * time the file is opened through this helper. SQLiteOpenHelper compares DATABASE_Version with the
 * version stored in the file: a new file triggers onCreate, and a higher number triggers
 * onUpgrade. TABLE_NAME is public so other classes can name the table, while DetuDBManager repeats
 * the column names as literals in its own SQL.
 */
package com.lanlevan.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DetuDBHelper extends SQLiteOpenHelper{


	/**
	 * 数据表名
	 */
    public static final String TABLE_NAME = "table_pic";
	
	/**
	 * 数据库名
	 */
    private static final String DATABASE_NAME = "DetuDB.db";
	
	/**
	 * 数据库版本
	 */
    private static final int DATABASE_Version = 1;
    
	/**
	 * 创建时间
	 */
    private static final String TABLE_CREATE_TIME = "createTime";
	
	/**
	 * wap_path
	 */
    private static final String TABLE_WAP_PATH = "wapPath";
	
	/**
	 * 状态
	 */
    private static final String TABLE_STATUS = "status";
	
	/**
	 * 缩略框
	 */
    private static final String TABLE_THUMBNAILRECT = "thumbnailRect";
	
	/**
	 * 标签标记
	 */
    private static final String TABLE_MARKS = "marks";
	
	/**
	 * 图片路径
	 */
    private static final String TABLE_PICPATH = "picpath";
	
	/**
	 * 缩略图链接
	 */
    private static final String TABLE_THUMB_URL = "thumburl";
	
	/**
	 * 图片名称
	 */
    private static final String TABLE_PICNAME = "picName";
	
	/**
	 * 所添加的标签
	 */
    private static final String TABLE_TAGS = "tags";

    /**
     * 拍摄模式
     */
    private static final String TABLE_CAMERAMODE = "cameraMode";


    /**
     * 图片ID
     */
    private static final String TABLE_PID = "pId";

    /**
     * 缩略图的本地路径
     */
    private static final String TABLE_SMALLPICPATH = "smallpicpath";
	
	/**
	 * 建表语句
	 */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" 
    										+ TABLE_CREATE_TIME + " BIGINT PRIMARY KEY,"
    										+ TABLE_PID + " INTERGER,"
    										+ TABLE_WAP_PATH + " TEXT,"
    										+ TABLE_STATUS + " INTERGER,"
    										+ TABLE_THUMBNAILRECT + " TEXT,"
    										+ TABLE_MARKS + " TEXT, "
    										+ TABLE_PICPATH + " TEXT,"
    										+ TABLE_THUMB_URL + " TEXT,"
    										+ TABLE_PICNAME + " TEXT,"
    										+ TABLE_TAGS + " TEXT,"
    										+ TABLE_CAMERAMODE + " INTERGER,"
    										+ TABLE_SMALLPICPATH + " TEXT)";
    
    /**
     * The helper only records these values; the file is opened, and onCreate or onUpgrade run, on
     * the first getWritableDatabase or getReadableDatabase call.
     */
    public DetuDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_Version);
    }

	/**
	 * Runs once per new file; createTime is the primary key, so two rows with the same createTime
	 * can't both be stored.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//数据库创建时创建表
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Runs when DATABASE_Version is raised above the file's stored version; with an empty body,
	 * such a raise leaves the existing table and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库升级时会执行
	}

}
