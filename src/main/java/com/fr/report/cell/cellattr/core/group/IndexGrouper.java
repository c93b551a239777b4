package com.fr.report.cell.cellattr.core.group;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Takes the row at a position (1 based) among the rows: one group of that row, or none when
 * there is no such row.
 */
public class IndexGrouper extends RecordGrouper {

    private int index = 1;

    public IndexGrouper() {
    }

    public Group[] group(DataModel data, int column, int[] rowIndexes, Calculator cal) {
        int[] rows = rowIndexes == null ? allRows(data) : rowIndexes;
        // A position below 1 or past the last row gives no group rather than an exception. Index 3
        // among 2 rows gives an empty array.
        if (index < 1 || index > rows.length) {
            return new Group[0];
        }
        // 1 based: index 1 takes rows[0].
        int row = rows[index - 1];
        // A negative column gives a group without value.
        return new Group[]{new Group(column < 0 ? null : valueAt(data, row, column), new int[]{row})};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            index = reader.getAttrAsInt("index", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("index", index).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof IndexGrouper && ((IndexGrouper) obj).index == index;
    }

    public int hashCode() {
        return index;
    }
}
