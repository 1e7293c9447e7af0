/*
 * Generic create, read, update and delete over one SQLite table, built from three things a
 * subclass supplies: an EntityMapper converting rows to and from T, a TableDefinition giving the
 * table and primary key names, and openDatabase. Filters arrive as a QueryBuilder whose where
 * text, arguments, columns, order, group and limit go straight to SQLiteDatabase. Every operation
 * reopens the handle into the shared database field first. The by-id methods turn the id into a
 * one-condition QueryBuilder on the primary key and pass it to delete, update or find.
 */
package com.lanlevan.main.application.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The database handle is opened in initialize and again before each method uses it, since the
 * methods that call closeDatabase close it; findAll, findAllOrderedDesc, count and execSql leave
 * it open.
 */
public abstract class BaseDao<T> implements Dao<T> {

    protected TableDefinition table;

    protected EntityMapper<T> mapper;

    /**
     * Reassigned on every call; after a closing method it refers to a closed handle until the next
     * open.
     */
    protected SQLiteDatabase database;

    /**
     * subclass should call at the end of the constructor
     */
    protected void initialize() {
        // Called from a subclass constructor (OpenHelperDao does so after storing its helper),
        // since openDatabase may depend on subclass state.
        mapper = createMapper();
        table = createTable();
        database = openDatabase();
    }

    @Override
    public long insert(T entity) {

        // A null entity returns 0 without opening the database; otherwise the result is the new
        // row ID, or -1 when SQLiteDatabase.insert fails.
        if (entity == null) {
            return 0;
        }
        database = openDatabase();
        ContentValues values = mapper.toContentValues(entity);
        long id = database.insert(table.getTableName(), null, values);
        closeDatabase(database);
        return id;
    }

    @Override
    public int insertAll(List<T> entities) {
        database = openDatabase();
        int rows = 0;
        // For a null or empty list nothing is written, 0 is returned and the handle is left open.
        if (entities != null && entities.size() > 0) {
            try {
                database.beginTransaction();
                for (T entity : entities) {
                    ContentValues values = mapper.toContentValues(entity);
                    long id = database.insert(table.getTableName(), null, values);
                    // Only inserts returning a positive row ID are counted; a failed insert
                    // returning -1 does not end the batch.
                    if (id > 0) {
                        rows++;
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // setTransactionSuccessful was not reached, so endTransaction rolls back every
                // insert and the count is reset to match.
                rows = 0;
            } finally {
                database.endTransaction();
                closeDatabase(database);
            }
        }

        return rows;
    }

    @Override
    public int deleteById(long id) {
        QueryBuilder builder = new QueryBuilder()
                .whereEquals(table.getPrimaryKey(), Long.toString(id));
        return delete(builder);
    }

    @Override
    public int delete(QueryBuilder queryBuilder) {
        database = openDatabase();
        int count = database.delete(table.getTableName(), queryBuilder.getWhere(),
                queryBuilder.getWhereArgs());
        closeDatabase(database);
        return count;
    }

    @Override
    public int deleteByIds(List<Long> ids) {
        database = openDatabase();
        int rows = 0;
        try {
            database.beginTransaction();
            // All deletes share one transaction: an exception in any of them rolls back the
            // earlier ones and the method returns 0. A null or empty list commits an empty
            // transaction and returns 0.
            if (ids != null && ids.size() > 0) {
                for (Long id : ids) {
                    QueryBuilder builder = new QueryBuilder()
                            .whereEquals(table.getPrimaryKey(), Long.toString(id));
                    int count = database.delete(table.getTableName(), builder.getWhere(),
                            builder.getWhereArgs());
                    rows += count;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            rows = 0;
        } finally {
            database.endTransaction();
            closeDatabase(database);
        }

        return rows;
    }

    @Override
    public int deleteAll() {
        database = openDatabase();
        int count = 0;
        try {
            database.beginTransaction();
            // A null where clause deletes every row, and delete then returns the number removed.
            count += database.delete(table.getTableName(), null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            closeDatabase(database);
        }

        return count;
    }

    @Override
    public int updateById(long id, T entity) {
        // Uses the mapper from createMapper; a null entity returns 0 without touching the
        // database.
        return entity == null ? 0 : updateById(id, mapper, entity);
    }

    @Override
    public int updateById(long id, EntityMapper<T> mapper, T entity) {
        QueryBuilder builder = new QueryBuilder()
                .whereEquals(table.getPrimaryKey(), Long.toString(id));

        return update(builder, mapper, entity);
    }

    @Override
    public int update(QueryBuilder builder, EntityMapper<T> mapper, T entity) {
        database = openDatabase();
        // Every key the mapper puts into the values is written, so the mapper decides which
        // columns an update overwrites.
        ContentValues values = mapper.toContentValues(entity);
        int count = database.update(table.getTableName(), values, builder.getWhere(),
                builder.getWhereArgs());
        closeDatabase(database);
        return count;
    }

    @Override
    public int update(QueryBuilder filter, ContentValues values) {
        database = openDatabase();
        int count = database.update(table.getTableName(), values, filter.getWhere(),
                filter.getWhereArgs());
        closeDatabase(database);
        return count;
    }

    @Override
    public List<T> findById(long id) {
        QueryBuilder builder = new QueryBuilder()
                .whereEquals(table.getPrimaryKey(), Long.toString(id));

        return find(builder);
    }

    @Override
    public List<T> find(QueryBuilder builder) {
        return query(builder, mapper);
    }

    @Override
    public List<T> query(QueryBuilder filter, EntityMapper<T> mapper) {
        database = openDatabase();
        // Null columns select every column, and the having argument is always null.
        Cursor cursor = database.query(table.getTableName(), filter.getColumns(), filter.getWhere(),
                filter.getWhereArgs(), filter.getGroupBy(), null,
                filter.getOrderBy(), filter.getLimit());
        List<T> list = new ArrayList<T>();
        while (cursor.moveToNext()) {
            T entity = mapper.fromCursor(cursor);
            list.add(entity);
        }
        cursor.close();
        closeDatabase(database);
        return list;
    }

    @Override
    public List<T> findAll() {

        database = openDatabase();
        Cursor cursor = database.query(table.getTableName(), null, null, null, null, null, null);
        List<T> list = new ArrayList<T>();
        while (cursor.moveToNext()) {
            T entity = mapper.fromCursor(cursor);
            list.add(entity);
        }
        cursor.close();

        return list;
    }

    public List<T> findAllOrderedDesc(String colname) {
        database = openDatabase();
        // colname is pasted into the order clause as given, e.g. "time" gives "time desc".
        Cursor cursor = database.query(table.getTableName(), null, null, null, null, null, colname + " desc");
        List<T> list = new ArrayList<T>();
        while (cursor.moveToNext()) {
            T entity = mapper.fromCursor(cursor);
            list.add(entity);
        }
        cursor.close();

        return list;
    }

    @Override
    public int count() {

        database = openDatabase();
        // Only the primary key column is fetched; the count is the number of cursor rows.
        Cursor cursor = database.query(table.getTableName(),
                new String[] {table.getPrimaryKey()}, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public int countWhere(QueryBuilder filter) {
        // Counts by mapping every matching row into an entity and taking the list size.
        List<T> list = find(filter);
        return list.size();
    }

    @Override
    public void execSql(String sql) {
        database = openDatabase();
        database.execSQL(sql);
    }

    /**
     * A null or already closed handle is ignored.
     */
    public static void closeDatabase(SQLiteDatabase database) {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    abstract protected EntityMapper<T> createMapper();

    abstract protected TableDefinition createTable();

    /**
     * Must return an open, writable handle each time, since an earlier call may have closed the
     * last one.
     */
    abstract protected SQLiteDatabase openDatabase();

}
