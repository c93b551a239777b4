package com.fr.data.dao;

import java.util.List;
import java.util.Map;

/**
 * Reads and writes the objects of mapped classes in their tables. The objects are found by
 * their primary key (a long) or by the values of their fields (field name to value). Lists give
 * the newest object (the highest key) first.
 */
public interface DataAccessObjectSession {

    /**
     * Inserts the object, giving it a new primary key when it has none (negative); returns the
     * key.
     */
    long save(Object object);

    /**
     * False when no row has the key of the object.
     */
    boolean update(Object object);

    /**
     * Updates the object when its key exists in the table, else saves it.
     */
    boolean saveOrUpdate(Object object);

    /**
     * Sets the fields (field name to value) of the row with that key.
     */
    boolean update(Class cls, long id, Map fieldValues);

    boolean deleteByPrimaryKey(Class cls, long id);

    /**
     * A null or empty map sets no condition, so every row is deleted.
     */
    boolean deleteByFields(Class cls, Map fieldValues);

    /**
     * Null when no row has that key.
     */
    Object load(Class cls, long id);

    List list(Class cls);

    List listByFieldValues(Class cls, Map fieldValues);

    List listByFieldValue(Class cls, String field, Object value);
}
