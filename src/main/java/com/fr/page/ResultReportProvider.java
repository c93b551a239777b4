package com.fr.page;

/**
 * 计算后的报表.
 */
public interface ResultReportProvider {

    /**
     * Cell extent of the calculated report.
     */
    int getColumnCount();

    int getRowCount();
}
