package com.fr.report.cell.cellattr.core.group;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The usual grouping of a data column: the rows of equal values together (GROUPING), each row
 * alone (LIST), or the runs of adjacent equal values (CONTINUUM).
 */
public class FunctionGrouper extends RecordGrouper {

    public static final int GROUPING_MODE = 0;
    public static final int LIST_MODE = 1;
    public static final int CONTINUUM_MODE = 2;

    private int divideMode = GROUPING_MODE;

    public FunctionGrouper() {
    }

    public int getDivideMode() {
        return divideMode;
    }

    public Group[] group(DataModel data, int column, int[] rowIndexes, Calculator cal) {
        // A negative column or GROUPING mode uses the base grouping. Any mode other than LIST
        // takes the CONTINUUM branch below.
        if (column < 0 || divideMode == GROUPING_MODE) {
            return super.group(data, column, rowIndexes, cal);
        }
        int[] rows = rowIndexes == null ? allRows(data) : rowIndexes;
        List<Group> groups = new ArrayList<Group>();
        if (divideMode == LIST_MODE) {
            for (int i = 0; i < rows.length; i++) {
                groups.add(new Group(valueAt(data, rows[i], column), new int[]{rows[i]}));
            }
        } else {
            // Values A, A, B, A give A [r0, r1], B [r2], A [r3]. The base grouping would give A
            // [r0, r1, r3], B [r2].
            IntList run = null;
            Object runValue = null;
            for (int i = 0; i < rows.length; i++) {
                Object value = valueAt(data, rows[i], column);
                // run is null only before the first row, so the first row always opens a run.
                if (run == null || !ComparatorUtils.equals(value, runValue)) {
                    if (run != null) {
                        groups.add(new Group(runValue, run.toArray()));
                    }
                    run = new IntList();
                    runValue = value;
                }
                run.add(rows[i]);
            }
            // Adds the last run. With no rows there is no run, and the result is empty.
            if (run != null) {
                groups.add(new Group(runValue, run.toArray()));
            }
        }
        return groups.toArray(new Group[groups.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            divideMode = reader.getAttrAsInt("divideMode", GROUPING_MODE);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("divideMode", divideMode).end();
    }

    public boolean equals(Object obj) {
        // Equal when the modes are. hashCode uses the mode too, so the two agree.
        return obj instanceof FunctionGrouper && ((FunctionGrouper) obj).divideMode == divideMode;
    }

    public int hashCode() {
        return divideMode;
    }
}
