package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * A page of a write report shown page by page.
 */
public interface WebWriteByPageReportCaseProvider {

    /**
     * The number of pages of the report.
     */
    int getTotalPage();

    /**
     * The page (from 1) that shows the cell.
     */
    int getCellPage(ColumnRow cell);
}
