/*
 * Generic SQLite access for one entity type. A subclass supplies a TableSchema for the table name
 * and key column, and a RowMapper that turns entities into ContentValues and cursor rows back into
 * entities. Both are built once in the constructor and shared by every insert, delete, update and
 * query. Conditions come from a QueryBuilder, whose clause and argument arrays go straight into
 * SQLiteDatabase calls. Most operations take the database from the helper and close it before
 * returning, and the batch methods wrap their statements in one transaction.
 */
package com.lanlevan.main.application.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseDao<T> {
    private SQLiteOpenHelper helper;

    private RowMapper<T> mapper;
    private TableSchema table;

    /**
     * The subclass factories run inside this constructor, which is before the subclass's own
     * fields are assigned, so createSchema and createMapper must not depend on those fields.
     */
    public BaseDao(SQLiteOpenHelper dbHelper) {
        this.helper = dbHelper;
        mapper = createMapper();
        table = createSchema();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. A null
     * info returns 0 without touching the database.
     */
    public long insert(T info) {
        if (info == null)
            return 0;

        SQLiteDatabase db = helper.getWritableDatabase();
        long result = db.insert(table.tableName(), null, mapper.toContentValues(info));
        closeDatabase(db);
        return result;
    }

    /**
     * Inserts every item inside one transaction, and each insert that returns a row id above 0
     * adds one to the count. A row that fails with -1 is skipped without undoing the others. If an
     * exception escapes, the count becomes 0 and the transaction is never marked successful, so
     * endTransaction rolls back every row. A null or empty list returns 0.
     */
    public int insertAll(List<T> list) {
        int count = 0;
        if (list == null || list.size() <= 0)
            return count;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (T t : list) {
                count += db.insert(table.tableName(), null, mapper.toContentValues(t)) > 0 ? 1 : 0;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return count;
    }


    /**
     * Binds the id as text to "key = ?". For example, id 42 on SearchHistoryTable gives "_id = ? "
     * with the argument "42".
     */
    public int deleteById(long id) {
        QueryBuilder qb = new QueryBuilder().whereEquals(table.primaryKey(), Long.toString(id));
        return deleteWhere(qb);
    }

    /**
     * An empty builder gives a null where clause, which deletes every row.
     */
    public int deleteWhere(QueryBuilder qb) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(table.tableName(), qb.getWhereClause(), qb.getWhereArgs());
        closeDatabase(db);
        return count;
    }

    /**
     * Clears the table inside one transaction. An exception is only printed, and the count keeps
     * whatever value it had.
     */
    public int deleteAll() {
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            count += db.delete(table.tableName(), null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }

        return count;
    }

    /**
     * Issues one delete per id inside a single transaction and sums the affected rows. Null or
     * empty ids commit an empty transaction and return 0. An exception rolls everything back and
     * returns 0.
     */
    public int deleteByIds(List<Long> ids) {
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            if (ids != null && ids.size() > 0) {
                for (Long id : ids) {
                    QueryBuilder qb = new QueryBuilder().whereEquals(table.primaryKey(), Long.toString(id));
                    count += db.delete(table.tableName(), qb.getWhereClause(), qb.getWhereArgs());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return count;
    }


    /**
     * Writes every column the mapper produces, so fields left unset in info overwrite the stored
     * values.
     */
    public int updateById(long id, T info) {
        if (info == null)
            return 0;
        return updateById(id, mapper.toContentValues(info));
    }

    public int updateById(long id, ContentValues values) {
        QueryBuilder qb = new QueryBuilder().whereEquals(table.primaryKey(), Long.toString(id));
        return updateWhere(qb, values);
    }

    /**
     * Returns the number of changed rows. An empty builder updates every row.
     */
    public int updateWhere(QueryBuilder qb, ContentValues values) {
        int count;
        SQLiteDatabase db = helper.getWritableDatabase();
        count = db.update(table.tableName(), values, qb.getWhereClause(), qb.getWhereArgs());
        closeDatabase(db);
        return count;
    }

    /**
     * Passes the builder's columns, where clause, arguments, order and limit to
     * SQLiteDatabase.query, with null for group-by and having. Each null part means all columns,
     * all rows, the default order or no limit. Rows are mapped one by one through
     * mapper.fromCursor, in cursor order.
     */
    public List<T> query2(QueryBuilder qb) {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.query(table.tableName(), qb.getColumns(), qb.getWhereClause(), qb.getWhereArgs(),
                null, null, qb.getOrderBy(), qb.getLimit());

        List<T> list = new ArrayList<T>();
        T info;
        while (cursor.moveToNext()) {
            info = mapper.fromCursor(cursor);
            list.add(info);
        }
        cursor.close();
        closeDatabase(db);
        return list;
    }

    public List<T> queryById(long id) {
        QueryBuilder qb = new QueryBuilder().whereEquals(table.primaryKey(), Long.toString(id));
        return query2(qb);
    }

    /**
     * Reads every column of every row in the table's natural order, with no condition.
     */
    public List<T> queryAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<T> list = new ArrayList<T>();
        T info;
        Cursor cursor = db.query(table.tableName(), null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            info = mapper.fromCursor(cursor);
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * Selects only the key column, maps each returned row and gives back how many rows came back.
     */
    public int count() {
        QueryBuilder qb = new QueryBuilder().column(table.primaryKey());
        List<T> list = query2(qb);
        return list.size();
    }

    /**
     * Counts by running the full query and taking the size of the list, so any limit in the
     * builder caps the result.
     */
    public int countWhere(QueryBuilder qb) {
        List<T> list = query2(qb);
        return list.size();
    }

    /**
     * The names come from the query's result set, so they are available even when the table has no
     * rows.
     */
    public List<String> getColumnNames() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(table.tableName(), null, null, null, null, null, null);
        List<String> items = new ArrayList<String>();
        cursor.moveToFirst();
        items.addAll(Arrays.asList(cursor.getColumnNames()));
        cursor.close();
        return items;
    }

    public SQLiteOpenHelper getHelper() {
        return helper;
    }

    /**
     * Called once by the constructor. Every statement takes its table name and key column from the
     * returned schema.
     */
    protected abstract TableSchema createSchema();

    /**
     * Also called once by the constructor. The returned mapper is shared by all reads and writes.
     */
    protected abstract RowMapper<T> createMapper();

    /**
     * Closes only a database that is non-null and still open, so calling it a second time does
     * nothing.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }
}
