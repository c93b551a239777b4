package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data model with an index of the values of its columns, to find the rows holding a value
 * without scanning. The index of a column is built on its first use.
 */
public class DefaultIndexDataModel implements DataModel {
    private DataModel source;
    private Map<Integer, Map<Object, int[]>> indexes = new HashMap<Integer, Map<Object, int[]>>();

    public DefaultIndexDataModel(DataModel source) {
        this.source = source;
    }

    /**
     * The rows (in order) whose value in the column equals value; values are compared as
     * text, so 1 and "1" match.
     */
    public synchronized int[] getRowsByValue(int column, Object value) throws TableDataException {
        // The index of a column is built once and kept until release. Later changes to the source
        // are not seen.
        Map<Object, int[]> index = indexes.get(Integer.valueOf(column));
        if (index == null) {
            index = buildIndex(column);
            indexes.put(Integer.valueOf(column), index);
        }
        int[] rows = index.get(key(value));
        // A value no row holds gives an empty array. A found array is the one kept in the index,
        // so callers must not change it.
        return rows == null ? new int[0] : rows;
    }

    private Map<Object, int[]> buildIndex(int column) throws TableDataException {
        Map<Object, List<Integer>> lists = new HashMap<Object, List<Integer>>();
        int count = source.getRowCount();
        for (int r = 0; r < count; r++) {
            // Null is keyed as "", so a null cell and an empty string match each other.
            Object k = key(source.getValueAt(r, column));
            List<Integer> list = lists.get(k);
            if (list == null) {
                list = new ArrayList<Integer>();
                lists.put(k, list);
            }
            // Rows are added in row order, so every array in the index is ascending.
            list.add(Integer.valueOf(r));
        }
        Map<Object, int[]> index = new HashMap<Object, int[]>();
        for (Map.Entry<Object, List<Integer>> e : lists.entrySet()) {
            int[] rows = new int[e.getValue().size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = e.getValue().get(i).intValue();
            }
            index.put(e.getKey(), rows);
        }
        return index;
    }

    private static Object key(Object value) {
        if (value == null) {
            return "";
        }
        // Whole doubles and floats are keyed as integer text: 3.0 gives "3", matching Integer 3
        // and "3". A value like 2.5 stays "2.5"; NaN and infinities fall through to toString.
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return value.toString();
    }

    public int getColumnCount() throws TableDataException {
        return source.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return source.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return source.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return source.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        // Dropping the indexes makes the next lookup rebuild them from the source.
        indexes.clear();
        source.release();
    }
}
