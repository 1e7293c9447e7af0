/*
 * Describes one table by name, primary key and columns, and turns that description into SQL text
 * for create, drop, copy, rename and add-column statements. BaseDao reads the name and key;
 * DetuDatabaseHelper runs the generated statements.
 */
package com.lanlevan.main.application.database.dao;

public abstract class TableDefinition {


    public abstract String getTableName();
    protected abstract String getPrimaryKey();
    protected abstract Column[] getColumnDefinitions();

    public String createTableSql() {
        StringBuilder str = new StringBuilder();
        str.append(" create table if not exists ").append(getTableName()).append(" ( ");
        for (Column column : getColumnDefinitions()) {
            str.append(column.getName()).append(" ").append(column.getType()).
                    append(" ").append(column.getDefaultValue()).append(" , ");
        }
        int len = str.length();
        // Each column ends in " , "; deleting the character at len - 2 removes the last comma
        // before the closing parenthesis.
        str.delete(len - 2, len - 1);
        return str.append(" ); ").toString();
    }

    public String dropTableSql() {
        return "drop table " + getTableName();
    }

    public String createTableAsSelectSql(String from_table, String[] columns) {
        StringBuilder sql = new StringBuilder();
        String s = "";
        for (String column : columns) {
        	s += "," + column;
        }
        if (s.length() > 0) {
        	// Strips the leading comma, e.g. columns {"a", "b"} give "a,b".
        	s = s.substring(1);
		}
        sql.append(" create table if not exists ").append(getTableName()).append(" as select ")
                .append(s).append(" from ").append(from_table);
        return sql.toString();
    }

    public String renameTableSql(String from, String to) {
        // Uses the two names given rather than getTableName.
        return "alter table " + from + " rename to " + to;
    }

    public String addColumnSql(Column column) {
        return " alter table " + getTableName() + " add column " + column.getName() + " " + column.getType() + " " + column.getDefaultValue();
    }
}
