package com.fr.write.core.cal;

/**
 * A result cell of a row (or column) the user inserted in a write sheet. It has no original
 * value, as nothing was read for it from the database.
 */
public class BCE_Insert extends BCE_WRITE {

    public BCE_Insert(Object value) {
        super(value, null);
        setOriValue(null);
        setNewInsert(true);
    }
}
