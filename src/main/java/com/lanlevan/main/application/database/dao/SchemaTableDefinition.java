/*
 * Builds the same create statement as TableDefinition.createTableSql but qualifies the table with
 * a schema name, e.g. schema aux and table pic give "create table if not exists aux.pic ( ... );".
 */
package com.lanlevan.main.application.database.dao;

public abstract class SchemaTableDefinition extends TableDefinition {

    public String createSchemaTableSql(String schemaName) {
        StringBuilder str = new StringBuilder();
        str.append(" create table if not exists ").append(schemaName).append(".").append(getTableName()).append(" ( ");
        for (Column column : getColumnDefinitions()) {
            str.append(column.getName()).append(" ").append(column.getType()).
                    append(" ").append(column.getDefaultValue()).append(" , ");
        }
        int len = str.length();
        // Drops the comma after the last column.
        str.delete(len - 2, len - 1);
        return str.append(" ); ").toString();
    }
}
