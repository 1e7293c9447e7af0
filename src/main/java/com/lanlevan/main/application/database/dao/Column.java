/*
 * Holds one column's name, SQL type and default text, which TableDefinition pastes in that order
 * into create and add-column statements.
 */
package com.lanlevan.main.application.database.dao;

public class Column {
    String name;
    String type;
    String defaultValue;

    /**
     * defaultValue is appended as raw SQL text after the type, not quoted as a value.
     */
    public Column(String name, String type, String defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

}
