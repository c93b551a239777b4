package com.fr.data.core.db;

/**
 * A table, view or procedure of a database: its schema, name and type ("TABLE", "VIEW"...).
 */
public class TableProcedure {
    private String schema;
    private String name;
    private String type;

    public TableProcedure(String schema, String name, String type) {
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean equals(Object o) {
        if (!(o instanceof TableProcedure)) {
            return false;
        }
        TableProcedure t = (TableProcedure) o;
        return eq(schema, t.schema) && eq(name, t.name) && eq(type, t.type);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Only the name is hashed. This is coarser than equals but consistent with it: equal objects
     * share a name.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * The name, as functions like TABLES show it.
     */
    public String toString() {
        // Null when the name is.
        return name;
    }
}
