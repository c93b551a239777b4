package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * How the rows of a data model are grouped for a data column cell. The base grouping puts the
 * rows of equal values together, in the order the values first appear.
 */
public abstract class RecordGrouper implements XMLable {

    /**
     * Groups the given rows (all the rows when null) by the values of the column; a column of -1
     * gives one group of all the rows, without value.
     */
    public Group[] group(DataModel data, int column, int[] rowIndexes, Calculator cal) {
        // allRows gives an empty array when the row count cannot be read.
        int[] rows = rowIndexes == null ? allRows(data) : rowIndexes;
        if (column < 0) {
            // All the given rows form one group, even when there are none.
            return new Group[]{new Group(null, rows)};
        }
        List<Object> values = new ArrayList<Object>();
        List<IntList> members = new ArrayList<IntList>();
        // Values B, A, B give B [r0, r2] and A [r1], in the order the values are first seen.
        for (int i = 0; i < rows.length; i++) {
            Object value = valueAt(data, rows[i], column);
            // Values are matched with ComparatorUtils.equals, not hashed, so each row scans the
            // values found so far.
            int index = indexOf(values, value);
            if (index < 0) {
                values.add(value);
                members.add(new IntList());
                index = values.size() - 1;
            }
            // Rows keep their given order inside each group.
            members.get(index).add(rows[i]);
        }
        Group[] groups = new Group[values.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new Group(values.get(i), members.get(i).toArray());
        }
        return groups;
    }

    /**
     * The groups one by one.
     */
    public Iterator groupIterator(DataModel data, int column, int[] rowIndexes, Calculator cal) {
        return Arrays.asList(group(data, column, rowIndexes, cal)).iterator();
    }

    private static int indexOf(List<Object> values, Object value) {
        for (int i = 0; i < values.size(); i++) {
            if (ComparatorUtils.equals(values.get(i), value)) {
                return i;
            }
        }
        return -1;
    }

    protected static int[] allRows(DataModel data) {
        try {
            // A failure to read the row count is logged and gives no rows instead of an exception.
            return IntList.range(data.getRowCount());
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    protected static Object valueAt(DataModel data, int row, int column) {
        try {
            // A value that cannot be read is logged and taken as null, so it groups with the null
            // values.
            return data.getValueAt(row, column);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * How the rows are divided: 0 puts equal values together (the base grouping), 1 lists each
     * row alone, 2 puts runs of adjacent equal values together.
     */
    public int getDivideMode() {
        return 0;
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy.
        return super.clone();
    }
}
