package com.fr.data.core.db.dml;

/**
 * A table of a database, by name (and schema).
 */
public class Table {
    private String schema;
    private String name;

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * The name to write in SQL: schema.name, or name.
     */
    public String toSQLName() {
        // An empty schema counts as none: ("", "T") gives T, ("S", "T") gives S.T. Nothing is
        // quoted.
        return schema == null || schema.length() == 0 ? name : schema + "." + name;
    }

    public String toString() {
        return toSQLName();
    }
}
