/*
 * Supplies the table name, primary key and column list for the upload table to the schema base
 * class, and adds nothing of its own to the inherited create statement. The column name constants
 * are the ones UploadDao's mapper and queries use.
 */
package com.lanlevan.main.application.upload;

import com.lanlevan.main.application.database.dao.Column;
import com.lanlevan.main.application.database.dao.SchemaTableDefinition;

public class UploadTable extends SchemaTableDefinition {
    public static final String TABLE_NAME = "table_upload";
    public static final String ID_COLUMN = "_id";
    public static final String NAME_COLUMN = "name";
    public static final String SIZE_COLUMN = "size";
    public static final String MAC_COLUMN = "mac";
    public static final String STATE_COLUMN = "state";
    public static final String PROGRESS_COLUMN = "progress";
    public static final String SHARE_MEDIA_COLUMN = "share_media";
    public static final String SHARE_CONTENT_COLUMN = "share_content";

    @Override
    public String createTableSql() {

        return super.createTableSql();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getPrimaryKey() {
        return ID_COLUMN;
    }

    @Override
    protected Column[] getColumnDefinitions() {
        // _id is an integer primary key, so SQLite fills it when omitted. State defaults to -1,
        // outside the DAO's STATE_ values, and share_media defaults to 0, which the DAO reads as
        // no share media.
        Column[] tableColumns = new Column[]{
                new Column(ID_COLUMN, "integer", "primary key"),
                new Column(NAME_COLUMN, "text", ""),
                new Column(SIZE_COLUMN, "text", ""),
                new Column(MAC_COLUMN, "text", ""),
                new Column(STATE_COLUMN, "integer", "default '-1'"),
                new Column(PROGRESS_COLUMN, "integer", "default '0'"),
                new Column(SHARE_MEDIA_COLUMN, "integer", "default '0'"),
                new Column(SHARE_CONTENT_COLUMN, "text", "")};
        return tableColumns;
    }
}
