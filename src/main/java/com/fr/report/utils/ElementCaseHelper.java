package com.fr.report.utils;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.elementcase.ElementCase;

import java.util.Iterator;

/**
 * Helpers on the cells of element cases.
 */
public class ElementCaseHelper {

    private ElementCaseHelper() {
    }

    /**
     * Makes the data columns of the case that read the table data oldName read newName.
     */
    public static void renameTableData(ElementCase ec, String oldName, String newName) {
        Iterator it = ec.cellIterator();
        while (it.hasNext()) {
            Object value = ((CellElement) it.next()).getValue();
            // Only cells whose value is a data column naming oldName change. Other cells and other
            // table names are left as they are.
            if (value instanceof DSColumn && ComparatorUtils.equals(((DSColumn) value).getDSName(), oldName)) {
                ((DSColumn) value).setDSName(newName);
            }
        }
    }
}
