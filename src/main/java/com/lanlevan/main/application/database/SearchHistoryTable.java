/*
 * Schema for the search-history table: an autoincrement _id key, the search text, and a count and
 * a last time that both default to 0.
 */
package com.lanlevan.main.application.database;

public class SearchHistoryTable extends TableSchema {
    public final static String TABLE_NAME = "table_search_history";
    public static final String ID = "_id";
    public static final String CONTENT = "content";

    public static final String COUNT = "count";
    public static final String LAST_TIME = "last_time";

    @Override
    protected String tableName() {
        return TABLE_NAME;
    }

    @Override
    protected String primaryKey() {
        return ID;
    }

    @Override
    protected ColumnDef[] columns() {
        // CONTENT's constraint is a single space, so it adds nothing to that column's definition.
        return new ColumnDef[]{
                new ColumnDef(ID, "integer", "primary key autoincrement"),
                new ColumnDef(CONTENT, "text", " "),
                new ColumnDef(COUNT, "interger", "default 0"),
                new ColumnDef(LAST_TIME, "interger", "default 0")
        };
    }
}
