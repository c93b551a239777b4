package com.fr.report.cell.cellattr.core.group;

/**
 * A group of rows of a data model: the value shown for the group and the indexes of its rows.
 */
public class Group {

    private Object value;
    private int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        // A null array becomes an empty one, so getArray never returns null.
        this.array = array == null ? new int[0] : array;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The indexes of the rows of the group.
     */
    public int[] getArray() {
        // The array itself, not a copy: changing it changes the group.
        return array;
    }
}
