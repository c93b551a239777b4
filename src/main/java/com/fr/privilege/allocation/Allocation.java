package com.fr.privilege.allocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * What a role is allowed: its connections and the excel import tasks it may submit
 */
public class Allocation {

    private final HashSet<String> dsPrivilege = new HashSet<String>();
    private final List<ExcelSubmitPath> excelSubmits = new ArrayList<ExcelSubmitPath>();

    /**
     * Names of the allowed connections
     */
    public HashSet<String> getDSPrivilege() {
        // The live set: changes by the caller change this allocation.
        return dsPrivilege;
    }

    public int getExcelSubmitCount() {
        return excelSubmits.size();
    }

    public ExcelSubmitPath getExcelSubmit(int index) {
        // The index runs from 0 to getExcelSubmitCount() - 1; any other index throws.
        return excelSubmits.get(index);
    }
}
