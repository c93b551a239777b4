package com.fr.report.cell.cellattr.core.group;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Lists the rows one by one: each row is a group of its own.
 */
public class MonoGrouper extends RecordGrouper {

    public MonoGrouper() {
    }

    public Group[] group(DataModel data, int column, int[] rowIndexes, Calculator cal) {
        int[] rows = rowIndexes == null ? allRows(data) : rowIndexes;
        Group[] groups = new Group[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // One group per row, in the given row order. The value is null when the column is
            // negative.
            groups[i] = new Group(column < 0 ? null : valueAt(data, rows[i], column), new int[]{rows[i]});
        }
        return groups;
    }

    /**
     * 1 is LIST in the divide modes of the base class, the division this grouping makes.
     */
    public int getDivideMode() {
        return 1;
    }

    public void readXML(XMLableReader reader) {
        // no attribute
    }

    public void writeXML(XMLPrintWriter writer) {
        // no attribute
    }

    public boolean equals(Object obj) {
        // Has no state, so all instances are equal and share one hash code.
        return obj instanceof MonoGrouper;
    }

    public int hashCode() {
        return 1;
    }
}
