/*
 * Holds one column's name, declared SQL type and constraint text. TableSchema joins these three
 * strings with spaces into create-table and add-column statements and copies them into dao.Column.
 */
package com.lanlevan.main.application.database;

public class ColumnDef {

    /**
     * These fields are package-private, so classes in this package can read or set them directly
     * as well as through the accessors.
     */
    String name;
    String type;
    String constraint;

    public ColumnDef(String name, String type, String constraint) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
    }

    public String getName() {
        return name;
    }

    public void setName(String columnName) {
        this.name = columnName;
    }

    public String getType() {
        return type;
    }

    public void setType(String columnType) {
        this.type = columnType;
    }

    public String getConstraint() {
        return constraint;
    }

    public void setConstraint(String constraint) {
        this.constraint = constraint;
    }
}
