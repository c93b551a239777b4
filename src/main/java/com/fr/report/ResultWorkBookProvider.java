package com.fr.report;

/**
 * The result of calculating a book.
 */
public interface ResultWorkBookProvider {

    int getReportCount();

    /**
     * The index is one of the positions counted by getReportCount.
     */
    String getReportName(int index);
}
