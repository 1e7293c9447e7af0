/*
 * Base class for table descriptions. Subclasses give a table name, a key column and a ColumnDef
 * list, and this class builds SQL text from them for creating, dropping, renaming, copying and
 * adding columns. It also exposes the same data as a dao.TableDefinition by converting each
 * ColumnDef into a Column.
 */
package com.lanlevan.main.application.database;

import com.lanlevan.main.application.database.dao.Column;
import com.lanlevan.main.application.database.dao.TableDefinition;

public abstract class TableSchema extends TableDefinition {

    /**
     * The same table seen through dao.TableDefinition, so DetuDatabaseHelper's migration steps
     * take these tables too.
     */
    @Override
    public String getTableName() {
        return tableName();
    }

    @Override
    protected String getPrimaryKey() {
        return primaryKey();
    }

    @Override
    protected Column[] getColumnDefinitions() {
        // Builds a new Column array on each call, in the same order as columns().
        ColumnDef[] defs = columns();
        Column[] columns = new Column[defs.length];
        for (int i = 0; i < defs.length; i++) {
            columns[i] = new Column(defs[i].getName(), defs[i].getType(), defs[i].getConstraint());
        }
        return columns;
    }

    /**
     * Each column adds "name type constraint , ", and deleting the character two places from the
     * end removes the final comma. For one column ("a", "text", "") the list ends with "a text  ,
     * ", and that comma is dropped before " ); " closes the list.
     */
    public String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(" create table if not exists ").append(tableName()).append(" ( ");
        ColumnDef[] columns = columns();
        for (ColumnDef column : columns) {
            sb.append(column.getName()).append(" ").
                    append(column.getType()).
                    append(" ").append(column.getConstraint()).append(" , ");
        }
        int length = sb.length();
        sb.delete(length - 2, length - 1);
        sb.append(" ); ");
        return sb.toString();
    }

    public String dropTableSql() {
        return "drop table " + tableName();
    }

    /**
     * Joins the selected columns with commas and then strips the leading one; for example, {"id",
     * "name"} gives "id,name". The new table takes this schema's tableName().
     */
    public String createTableAsSql(String sourceTable, String[] selectColumns) {
        StringBuilder sb = new StringBuilder();
        String cols = "";
        for (String col : selectColumns) {
            cols = cols + "," + col;
        }
        if(cols.length()>2)
            cols = cols.substring(1);
        sb.append(" create table if not exists ").append(this.tableName()).append(" as select ")
                .append(cols).append(" from ").append(sourceTable);
        return sb.toString();
    }

    /**
     * Does not use this table's name; both names come from the caller.
     */
    public String renameTableSql(String oldTableName, String newTableName) {
        return "alter table " + oldTableName + " rename to " + newTableName;
    }

    /**
     * Keeps the column's own type and constraint text, separated by spaces.
     */
    public String addColumnSql(ColumnDef column) {
        return " alter table " + tableName() + " add column " + column.getName() + " " + column.getType() + " " + column.getConstraint();
    }

    protected abstract String tableName();

    protected abstract String primaryKey();

    protected abstract ColumnDef[] columns();


}
