/*
 * Creates and upgrades the app's SQLite file through Android's SQLiteOpenHelper, which calls
 * onCreate for a new file and onUpgrade when the stored version is below 8. A new file gets the
 * pic, user, search history and upload tables from each TableDefinition's create SQL. An upgrade
 * runs inside one transaction and chains the migrateToVersion steps by switch fall-through. A
 * column is removed by copying the kept columns into a table named temp, dropping the original and
 * renaming temp back. getColumnNames reads the live column list before that copy.
 */
package com.lanlevan.main.application.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanlevan.main.application.database.dao.Column;
import com.lanlevan.main.application.database.dao.TableDefinition;
import com.lanlevan.main.application.upload.UploadTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens DetuDB.db at schema version 8. onCreate builds every table for a new file, and onUpgrade
 * moves an older file forward.
 */
public class DetuDatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION_3 = 3;
    private static final int VERSION_4 = 4;
    private static final int VERSION_5 = 5;
    private static final int VERSION_6 = 6;
    private static final int VERSION_7 = 7;
    private static final int VERSION_8 = 8;

    public static final String DATABASE_NAME = "DetuDB.db";

	private static final String TAG = DetuDatabaseHelper.class.getSimpleName();

    public DetuDatabaseHelper(Context context) {
        // The literal 8 is the version the framework compares with the one stored in the file;
        // raising it makes the framework call onUpgrade on existing files.
        super(context, DATABASE_NAME, null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onUpgrade is not called for a new file, so these four statements alone must produce the
        // current schema.
        db.execSQL(new PicTable().createTableSql());
        db.execSQL(new UserTable().createTableSql());
        db.execSQL(new SearchHistoryTable().createTableSql());
        db.execSQL(new UploadTable().createTableSql());
    }

   
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
        	db.beginTransaction();
        	// each step falls through to the next one
        	switch (oldVersion) {
			// A version-1 file runs migrateToVersion2, 3 and 4 in that order; a version-2 file
			// starts at migrateToVersion3.
			case 1:
				migrateToVersion2(db);
			case 2:
			// Versions 2 and 3 both enter at migrateToVersion3, and version 3 also continues into
			// migrateToVersion4; version 4 runs only migrateToVersion4.
			case 3:
				migrateToVersion3(db);
			case 4:
				migrateToVersion4(db);
			// Files at versions 5 to 7 get no statements.
			case 5:
			case 6:
			case 7:
				break;		
			default:
				break;
			}
        	// Without this call, endTransaction rolls every migration step back.
        	db.setTransactionSuccessful();
        } catch (Exception e){
        	// the transaction is rolled back
        	Log.e(TAG, "onUpgrade failed", e);
        	return;
        } finally {
        	db.endTransaction();
        }
    }
    private void migrateToVersion2(SQLiteDatabase db) {
		PicTable table = new PicTable();
		// List.remove skips names the current table does not have, so listing a column that is
		// already gone causes no error.
		removeColumns(db, table, new String[] { "wapPath",
				"status", "cameraMode", "thumburl" });
		addColumn(db, table, new Column("GPSLocation", "text", ""));
	}
    
    private void migrateToVersion3(SQLiteDatabase db) {
    	PicTable table = new PicTable();
		removeColumns(db, table, new String[] { "pId", "wapPath",
				"status", "thumburl", "cameraMode" });
		addColumn(db, table, new Column("address", "text", ""));
		addColumn(db, table, new Column("uploadid", "text", ""));
		
		// createTableSql uses "if not exists", so an existing user table is left untouched here.
		db.execSQL(new UserTable().createTableSql());
    }
    
    private void migrateToVersion4(SQLiteDatabase db) {
    	/**
    	 * 1、备份原来 的表table_user
    	 * 2、删除table_user
    	 * 3、把备份的表改名为table_user
    	 * 4、最后添加一列email 
    	 */
    	String tmpTableName = "temp_tab";
    	// Create-as-select copies only these columns and their rows; in SQLite the copy carries no
    	// primary key or other constraint from table_user.
    	String sql = 
	    		"create table " + tmpTableName + " as select "
				+ "nickname" + " ," 
	    		+ "domainname" 	+ " ,"
				+ "headphoto"	+ " ,"
				+ "personalinfo"+ " ,"
				+ "sex" 		+ " ,"
				+ "address" 	+ " ,"
				+ "mobile" 		+ " ,"
				+ "is_mobile_valid" + " ,"
				+ "is_follow"  	+ " ,"
				+ "is_weixin_user" + " ,"
				+ "is_qq_user" + " ,"
				+ "is_weibo_user"+ " ,"
				+ "pano_count"  + " ,"
				+ "like_count" 	+ " ,"
				+ "follow_count"+ " ,"
				+ "fans_count"  + " ,"
				+ "diamond" + " ,"
				+ "experience" + " ,"
				
				+ "credit" + " ,"
				+ "thumb" + " ,"
				+ "app_config" + " ,"
				
				+ "usercode" 

	    		+ " from " + "table_user";
    	db.execSQL(sql);
		db.execSQL("drop table table_user");
		db.execSQL("alter table " + tmpTableName + " rename to "+ "table_user" + " ");
		
		// 最后添加一列email
		db.execSQL("alter table table_user add email text");
    }
	
	private void removeColumn(SQLiteDatabase db, TableDefinition table,
			String columnName) {
		List<String> columns = getColumnNames(db, table.getTableName());
		columns.remove(columnName);
		String[] new_columns = new String[columns.size()];
		recreateTable(db, table, columns.toArray(new_columns));
	}

	private void removeColumns(SQLiteDatabase db, TableDefinition table,
			String[] columnNames) {
		List<String> columns = getColumnNames(db, table.getTableName());
		for (String string : columnNames) {
			columns.remove(string);
		}

		String[] new_columns = new String[columns.size()];
		recreateTable(db, table, columns.toArray(new_columns));

	}

	private void recreateTable(SQLiteDatabase db, TableDefinition table,
			String[] columns) {
		// Only the name temp is read from this definition, by createTableAsSelectSql and
		// renameTableSql, so the null key and column list are never used.
		TableDefinition temp = new TableDefinition() {
			@Override
			protected String getPrimaryKey() {
				return null;
			}

			@Override
			public String getTableName() {
				return "temp";
			}

			@Override
			protected Column[] getColumnDefinitions() {
				return null;
			}
		};
		Log.i(TAG, temp.createTableAsSelectSql(table.getTableName(), columns));
		// The order matters: the copy must exist before the original is dropped, and the original
		// name is free for the rename only after the drop.
		db.execSQL(temp.createTableAsSelectSql(table.getTableName(), columns));
		dropTable(db, table);
		renameTable(db, temp, table.getTableName());
	}

	private void dropTable(SQLiteDatabase db, TableDefinition table) {
		db.execSQL(table.dropTableSql());
	}
	private void renameTable(SQLiteDatabase db, TableDefinition table,String newTableName) {
		db.execSQL(table.renameTableSql(table.getTableName(), newTableName));
	}
	private void addColumn(SQLiteDatabase db, TableDefinition table,
			Column column) {
		db.execSQL(table.addColumnSql(column));
	}

	private void addColumns(SQLiteDatabase db, TableDefinition table,
			Column[] columns) {
		for (Column column : columns) {
			addColumn(db, table, column);
		}
	}

	public List<String> getColumnNames(SQLiteDatabase db, String tableName) {

		// A limit of 0,0 returns no rows, yet the cursor still reports every column name of the
		// table.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,
				"0,0");
		List<String> columns = new ArrayList<String>();
		// Copying into an ArrayList gives a list that callers can remove from; Arrays.asList alone
		// is fixed size.
		columns.addAll(Arrays.asList(cursor.getColumnNames()));
		cursor.close();
		return columns;
	}
}
