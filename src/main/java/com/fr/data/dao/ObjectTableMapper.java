package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

/**
 * The mapping of a class to a table: its fields to the columns, and the groups of fields whose
 * values are unique together.
 */
public class ObjectTableMapper {
    private Class classType;
    private Table table;
    private FieldColumnMapper[] fieldColumnMappers;
    private String[][] uniqueKeys;
    private String[][] indexKeys;

    public ObjectTableMapper(Class classType, Table table, FieldColumnMapper[] fieldColumnMappers) {
        this(classType, table, fieldColumnMappers, null, null);
    }

    /**
     * @param uniqueKeys groups of field names unique together
     */
    public ObjectTableMapper(Class classType, Table table, FieldColumnMapper[] fieldColumnMappers, String[][] uniqueKeys) {
        this(classType, table, fieldColumnMappers, uniqueKeys, null);
    }

    /**
     * @param uniqueKeys groups of field names unique together
     * @param indexKeys  groups of field names to index
     */
    public ObjectTableMapper(Class classType, Table table, FieldColumnMapper[] fieldColumnMappers,
                             String[][] uniqueKeys, String[][] indexKeys) {
        this.classType = classType;
        this.table = table;
        this.fieldColumnMappers = fieldColumnMappers;
        // Null key groups become empty arrays, so callers loop over them without null checks.
        this.uniqueKeys = uniqueKeys == null ? new String[0][] : uniqueKeys;
        this.indexKeys = indexKeys == null ? new String[0][] : indexKeys;
    }

    public Class getClassType() {
        return classType;
    }

    public Table getTable() {
        return table;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    public String[][] getUniqueKeys() {
        return uniqueKeys;
    }

    public String[][] getIndexKeys() {
        return indexKeys;
    }

    /**
     * This is the first PrimaryKeyFCMapper in field order, null when there is none.
     */
    public PrimaryKeyFCMapper getPrimaryKeyMapper() {
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i] instanceof PrimaryKeyFCMapper) {
                return (PrimaryKeyFCMapper) fieldColumnMappers[i];
            }
        }
        return null;
    }

    /**
     * The mapper of the field (or, failing that, of the column) of that name, null when none.
     */
    public FieldColumnMapper getMapper(String name) {
        // Field names match case-sensitively and are all tried first. Column names are tried only
        // after that, ignoring case. So a field name wins over another mapper's column of the same
        // name.
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getFieldName().equals(name)) {
                return fieldColumnMappers[i];
            }
        }
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getColumnName().equalsIgnoreCase(name)) {
                return fieldColumnMappers[i];
            }
        }
        return null;
    }
}
